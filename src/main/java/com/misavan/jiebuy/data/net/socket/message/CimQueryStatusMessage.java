/*
 * Collects user id and status pairs from the user children of a userList element into a list that
 * callers read by index through getUserCount and getUserStatus. The list starts empty and is never
 * cleared, so decoding a second userList appends to it.
 */
package com.misavan.jiebuy.data.net.socket.message;

import com.misavan.jiebuy.uitl.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CimQueryStatusMessage extends CimAbstractMessage {

	private List<UserStatus> userList;
	
	
	public CimQueryStatusMessage(){
		userList = new ArrayList<UserStatus>();
	}
	@Override
	protected void decodeNode(Element node) {
		
		String name = node.getNodeName();
		if("userList".equals(name)){
			NodeList nodeList = node.getChildNodes();
			
			for(int i = 0; i < nodeList.getLength(); i++){
				
				// Child node lists also hold text and whitespace nodes, so only Element children
				// are cast and checked.
				if(!(nodeList.item(i) instanceof Element)){
					continue;
				}
				Element element = (Element)nodeList.item(i);
				
				if("user".equals(element.getNodeName())){
					
					// DOM getAttribute returns an empty string for an absent attribute, and that
					// string is passed to NumberUtil with 0 as the default.
					userList.add(new UserStatus(NumberUtil.parseLong(element.getAttribute("id"), 0L), NumberUtil.parseInt(element.getAttribute("status"), 0)));
				}
				
			}
		}
	}
	public int getUserCount(){
		return userList.size();
	}
	public UserStatus getUserStatus(int index){
		return userList.get(index);
	}
}
