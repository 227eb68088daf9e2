// Stand-in for the SimpleFTP library (not served): the calls the app makes, handed on to
// commons-net's FTPClient, so a file is really uploaded and a failure throws.
package org.jibble.simpleftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * A failed login disconnects before throwing, passive mode follows login, and stor sends a file
 * under its own name to the current directory.
 */
public class SimpleFTP {

    private final FTPClient ftp = new FTPClient();

    public synchronized void connect(String host, int port, String user, String pass) throws IOException {
        ftp.connect(host, port);
        if (!ftp.login(user, pass)) {
            ftp.disconnect();
            throw new IOException("SimpleFTP could not log in: " + ftp.getReplyString());
        }
        ftp.enterLocalPassiveMode();
    }

    public synchronized void disconnect() throws IOException {
        try {
            ftp.logout();
        } finally {
            ftp.disconnect();
        }
    }

    public synchronized boolean bin() throws IOException {
        return ftp.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public synchronized boolean cwd(String dir) throws IOException {
        return ftp.changeWorkingDirectory(dir);
    }

    public synchronized boolean stor(File file) throws IOException {
        if (file.isDirectory()) {
            throw new IOException("SimpleFTP cannot upload a directory.");
        }
        try (InputStream in = new FileInputStream(file)) {
            if (!ftp.storeFile(file.getName(), in)) {
                throw new IOException("SimpleFTP could not store " + file.getName() + ": " + ftp.getReplyString());
            }
        }
        return true;
    }
}
