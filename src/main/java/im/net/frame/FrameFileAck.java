/*
 * Holds the fields of a file acknowledgement: a result code with optional text, plus a file token,
 * position and content size. All fields are plain values with getters and setters and no checks;
 * the numbers stay 0 and retInfo stays null until set. type() reports CCommandFileAck, so a
 * receiver can tell this class apart from other decoded frames.
 */
package im.net.frame;

public class FrameFileAck extends Frame{
    private long FileToken;
    private long FilePos;
    private int FileContentSize;
    private int ret;
    private String retInfo;

    @Override
    public int type() {
        return Frame.CCommandFileAck;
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

    public int getFileContentSize() {
        return FileContentSize;
    }

    public void setFileContentSize(int fileContentSize) {
        this.FileContentSize = fileContentSize;
    }

}
