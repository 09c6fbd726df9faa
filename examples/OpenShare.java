/*
 * Turns on session tracing, opens a disk share from four arguments (node, share, user, password),
 * prints every name in the share root and closes the session. A null session, or any SMB or I/O
 * failure, is reported as one line of output.
 */
import com.drabedor.smb.PCShare;
import com.drabedor.smb.SMBDiskSession;
import com.drabedor.smb.SMBException;
import com.drabedor.smb.SMBSearchContext;
import com.drabedor.smb.SMBSessionFactory;

import java.io.IOException;

/**
 * Opens a disk share through the factory, with the session trace on, lists the names in its
 * root and closes the session.
 *
 * java -cp target/classes examples/OpenShare.java NODE SHARE USER PASSWORD
 */
public class OpenShare {

	public static void main(String[] args) {
		SMBSessionFactory.setSessionDebug(true);
		try {
			SMBDiskSession sess = SMBSessionFactory.OpenDisk(new PCShare(args[0], args[1], args[2], args[3]));
			if (sess == null) {
				System.out.println("Could not connect to the share");
				return;
			}
			// The pattern matches every name in the root, and attribute 0 is passed as the search
			// attributes.
			SMBSearchContext srch = sess.StartSearch("\\*.*", 0);
			for (String name = srch.nextFileName(); name != null; name = srch.nextFileName())
				System.out.println(name);
			sess.CloseSession();
		} catch (SMBException | IOException ex) {
			System.out.println(ex.getMessage());
		}
	}
}
