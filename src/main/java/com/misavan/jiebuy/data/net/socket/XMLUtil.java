/*
 * Parses an XML string into a DOM and returns its root element. Entity expansion is turned off,
 * and DOCTYPE declarations are refused wherever the parser supports that feature. Sender uses this
 * to read inbound protocol strings. getChildByName finds the first element with a given tag
 * anywhere below a node.
 */
package com.misavan.jiebuy.data.net.socket;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLUtil
{
    public static Element loadFromStr(String xmlStr) throws ParserConfigurationException, SAXException, IOException
    {
		/* 建立一个字节输入流对象 */
        ByteArrayInputStream stringInputStream = new ByteArrayInputStream(xmlStr.getBytes());
		/*
		 * 生成 工厂类
		 */
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 不展开外部实体，防止解析收到的数据时引入外部内容
        factory.setExpandEntityReferences(false);
        // If the parser lacks this feature, the exception is swallowed and DOCTYPE declarations
        // stay allowed.
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性时保持默认配置
        }
		/*
		 * 得到 解析器
		 */
        DocumentBuilder db = factory.newDocumentBuilder();
        // Malformed input throws SAXException here, which skips the close.
        // ByteArrayInputStream.close has no effect, so nothing is left open.
        Document document = db.parse(stringInputStream);

        Element root = document.getDocumentElement();
        if (stringInputStream != null){
        	stringInputStream.close();
        }
        return root;
    }
    
    public static Element getChildByName(Element pNode, String name)
    {
    	// getElementsByTagName searches all descendants in document order, not only direct
    	// children. The first match at any depth is returned, or null if none exists.
    	NodeList nodeList= pNode.getElementsByTagName(name);
    	
    	if (nodeList.getLength()>0)
    	{
    		return (Element) nodeList.item(0);
    	}
    	else
    	{
    		return null;
    	}
    	
    }
}
