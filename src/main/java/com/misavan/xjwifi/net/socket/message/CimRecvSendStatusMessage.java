/*
 * Reads the respId and isSendSuccess attributes of a node named message into fields. Getters and
 * setters expose those fields.
 */
package com.misavan.xjwifi.net.socket.message;

import net.n3.nanoxml.IXMLElement;

public class CimRecvSendStatusMessage extends CimAbstractMessage
{
    private int nRespId = 0;
    /**
     * Stays -1 when no message node has been decoded or when the attribute is absent.
     */
    private int isSendSuccess = -1;
    
    
    public int getnRespId()
    {
        return nRespId;
    }

    public void setnRespId(int nRespId)
    {
        this.nRespId = nRespId;
    }

    @Override
    protected void decodeNode(IXMLElement node)
    {
        String nodeName = node.getName();

        if("message".equals(nodeName)){
            // Only nodes named message set these fields, so a later message node overwrites values
            // from an earlier one.
            nRespId = node.getAttribute("respId", 0);
            isSendSuccess = node.getAttribute("isSendSuccess", -1);
        }
    }

    public int getIsSendSuccess()
    {
        return isSendSuccess;
    }
    public void setIsSendSuccess(int isSendSuccess)
    {
        this.isSendSuccess = isSendSuccess;
    }
}
