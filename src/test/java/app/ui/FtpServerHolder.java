package app.ui;

/**
 * Placeholder; filled by the FTP tests.
 */
public final class FtpServerHolder {
}
