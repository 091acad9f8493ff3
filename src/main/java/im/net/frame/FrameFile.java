/*
 * Mutable file-transfer block frame of type CCommandFile, carrying a token, a byte position,
 * content with its valid length, and a result code with text.
 */
package im.net.frame;

/**
 * One block of a file transfer. Only the first fileContentSize bytes of fileContent are sent;
 * setFileContent makes that the whole array.
 */
public class FrameFile extends Frame{
    private long FileToken;
    private long FilePos;
    private byte[] FileContent;
    private int FileContentSize;
    /**
     * Result code and text, which stay 0 and null unless set.
     */
    private int ret;
    private String retInfo;

    @Override
    public int type() {
        return Frame.CCommandFile;
    }

    public int getRet()
    {
        return ret;
    }

    public void setRet(int ret)
    {
        this.ret = ret;
    }

    public String getRetInfo()
    {
        return retInfo;
    }

    public void setRetInfo(String retInfo)
    {
        this.retInfo = retInfo;
    }

    public long getFileToken() {
        return FileToken;
    }

    public void setFileToken(long fileToken) {
        this.FileToken = fileToken;
    }

    public long getFilePos() {
        return FilePos;
    }

    public void setFilePos(long filePos) {
        this.FilePos = filePos;
    }

    public byte[] getFileContent() {
        return FileContent;
    }

    public void setFileContent(byte[] fileContent) {
        this.FileContent = fileContent;
        // Null content gives size 0; a 4096-byte array gives 4096.
        this.FileContentSize = fileContent == null ? 0 : fileContent.length;
    }

    public int getFileContentSize() {
        return FileContentSize;
    }

    public void setFileContentSize(int fileContentSize) {
        // Call this after setFileContent, which overwrites the size: a 4096-byte buffer holding
        // 1000 read bytes needs setFileContentSize(1000) last.
        this.FileContentSize = fileContentSize;
    }
}
