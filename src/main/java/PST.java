/*
 * Walks every folder of an Outlook PST file depth-first and, for each message attachment whose
 * name ends in one of six listed extensions, prints the folder, delivery time, subject and file
 * name. It then copies that attachment's bytes into a file under c:/tmp. The constructor fills the
 * extension list and creates c:/tmp, which both must happen before processPSTFolder runs.
 */
import com.pff.PSTAttachment;
import com.pff.PSTException;
import com.pff.PSTFile;
import com.pff.PSTFolder;
import com.pff.PSTMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

public class PST {
	/**
	 * Three-letter extensions compared with the lowercased last three characters of each
	 * attachment name.
	 */
	ArrayList<String> list = new ArrayList<String>();
	SimpleDateFormat d_format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public PST() {
		list.add("txt");
		list.add("xls");
		list.add("doc");
		list.add("csv");
		list.add("mdb");
		list.add("rtf");

		// attachments are written into this directory
		File tmp = new File("c:/tmp");
		if (!tmp.exists()) {
			tmp.mkdirs();
		}

	}

	/**
	 * Any exception from opening or walking the file prints only its message and ends the whole
	 * walk.
	 */
	public void SearchPST(File f) {
		try {

			PSTFile pst = new PSTFile(f);
			processPSTFolder(pst.getRootFolder());
		} catch (Exception err) {
			System.out.println(err.getMessage());
		}
	}

	public void processPSTFolder(PSTFolder folder) throws PSTException,
			java.io.IOException {
		// go through the folders...

		if (folder.hasSubfolders()) {
			Vector<PSTFolder> childFolders = folder.getSubFolders();
			for (PSTFolder childFolder : childFolders) {
				processPSTFolder(childFolder);
			}
		}

		// and now the emails for this folder
		if (folder.getContentCount() > 0) {
			// getNextChild is called until it returns null, walking the folder's messages once.
			PSTMessage email = (PSTMessage) folder.getNextChild();
			while (email != null) {
				if (email.hasAttachments()) {
					int numberOfAttachments = email.getNumberOfAttachments();
					for (int x = 0; x < numberOfAttachments; x++) {
						PSTAttachment attach = email.getAttachment(x);
						String filename = attach.getLongFilename();
						for (String s : list) {
							int f_length = filename.toLowerCase().length();

							// Names under four characters are skipped; "report.DOC" has length 10,
							// so substring(7) gives "doc" and matches.
							if (4 > f_length) {

							} else {
								String tail = filename.toLowerCase().substring(
										f_length - 3);
								if (tail.equals(s)) {

									System.out
											.println("資料夾:"
													+ folder.getDisplayName()
													+ " 日期時間:"
													+ d_format.format(email
															.getMessageDeliveryTime())
													+ " 主旨:"
													+ email.getSubject()
													+ " 附件:" + filename);
									// A null target means the name resolves outside c:/tmp;
									// continue moves on to the next extension, which cannot also
									// match.
									File target = attachmentFile(filename);
									if (target == null) {
										continue;
									}
									InputStream attachmentStream = attach
											.getFileInputStream();

									FileOutputStream out = new FileOutputStream(
											target);
									int bufferSize = 8176;
									byte[] buffer = new byte[bufferSize];
									int count = attachmentStream.readNBytes(buffer, 0,
											bufferSize);
									// readNBytes fills the buffer unless the data ends, so a
									// 20000-byte attachment gives two full writes of 8176 and a
									// 3648-byte tail.
									while (count == bufferSize) {
										out.write(buffer);
										count = attachmentStream.readNBytes(buffer, 0,
												bufferSize);
									}
									// an empty attachment yields 0 here
									if (count > 0) {
										byte[] endBuffer = new byte[count];
										System.arraycopy(buffer, 0, endBuffer, 0,
												count);
										out.write(endBuffer);
									}
									out.close();
									attachmentStream.close();

								}
							}
						}
					}
				}
				email = (PSTMessage) folder.getNextChild();
			}
		}
	}

	private static File attachmentFile(String filename)
			throws java.io.IOException {
		File base = new File("c:/tmp").getCanonicalFile();
		File target = new File(base, filename).getCanonicalFile();
		// The separator suffix keeps a sibling such as c:/tmpx from passing as inside c:/tmp, and
		// rejects c:/tmp itself.
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			return null;
		}
		return target;
	}

	public static void main(String[] args) {
		PST t = new PST();
		t.SearchPST(new File("E:/outlook/data.pst"));
	}

}
