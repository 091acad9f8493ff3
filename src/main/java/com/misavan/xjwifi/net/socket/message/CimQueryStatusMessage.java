/*
 * Collects per-user status entries from a node named userList into a list. Callers then read that
 * list by count and by index. Entries are added each time a matching node is decoded, and the list
 * is never cleared.
 */
package com.misavan.xjwifi.net.socket.message;

import java.util.ArrayList;
import java.util.List;

import net.n3.nanoxml.IXMLElement;

public class CimQueryStatusMessage extends CimAbstractMessage
{
    private List<UserStatus> userList = new ArrayList<UserStatus>();
    

    @Override
    protected void decodeNode(IXMLElement node)
    {
        String nodeName = node.getName();
        if("userList".equals(nodeName)){
            // Only direct children named user are read, and any other children are skipped.
            for (int i = 0; i < node.getChildrenCount(); i++)
            {
                IXMLElement e = node.getChildAtIndex(i);
                if("user".equals(e.getName())){
                    // A missing id falls back to "0" and so becomes 0, and a missing status
                    // becomes 0. A non-numeric id makes Long.parseLong throw
                    // NumberFormatException.
                    UserStatus us = new UserStatus(Long.parseLong(e.getAttribute("id", "0")),
                        e.getAttribute("status", 0));
                    userList.add(us);
                }
            }
        }
    }
    
    public int getUserCount(){
        return userList.size();
    }
    
    public UserStatus getUserStatus(int index){
        // The index must lie in the range from 0 to getUserCount() minus one, or the list throws
        // IndexOutOfBoundsException.
        return userList.get(index);
    }
    
}
