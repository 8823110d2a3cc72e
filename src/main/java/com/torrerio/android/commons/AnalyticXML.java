/*
 * Parses one XML file from external storage into a static DOM when the class loads and looks up
 * element names by numeric ID attributes. Lookups go one level at a time: getNodeByRoot searches
 * the document element's direct children, getNodeByNode searches a given node's direct children,
 * and getNameByNode reads the N attribute. If loading fails the error is only printed and doc
 * stays null, so later lookups throw.
 */
package com.torrerio.android.commons;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AnalyticXML extends Activity {
	static DocumentBuilderFactory factory;
	static DocumentBuilder buider;
	static Document doc;
	
	static{
		// Runs once when the class loads; any file or parse error is printed and swallowed.
		try {
			if (doc == null) {
				init();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void init() throws Exception
	{
		factory = DocumentBuilderFactory.newInstance();
		buider = factory.newDocumentBuilder();
		doc = buider.parse(new FileInputStream(FileUtils.SD_PATH + File.separator + "cgt_data_support" + File.separator + "componet.xml"));		
	}
	public static Node getNodeByRoot(int elementValue) {
		Element element = doc.getDocumentElement();	
		NodeList nList = element.getChildNodes();
		for (int i = 0; i < nList.getLength(); i++) {
			Node node = nList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// Each element child must carry a numeric ID: a missing one throws
				// NullPointerException and a non-number throws NumberFormatException before later
				// siblings are checked. Text and other non-element children are skipped.
				Node n = node.getAttributes().getNamedItem("ID");				
				if (Integer.parseInt(n.getNodeValue()) == elementValue) {
					return node;
				}
			}
		}
		// Null means no direct child had the ID; passing it on to getNameByNode throws.
		return null;
	}

	public static Node getNodeByNode(Node node,int elementValue) {		
		NodeList nList = node.getChildNodes();
		for (int i = 0; i < nList.getLength(); i++) {
			Node no = nList.item(i);
			if (no.getNodeType() == Node.ELEMENT_NODE) {
				Node n = no.getAttributes().getNamedItem("ID");				
				if (Integer.parseInt(n.getNodeValue()) == elementValue) {
					return no;
				}
			}
		}
		return null;
	}
	
	public static String getNameByNode(Node node) {		
		Node n = node.getAttributes().getNamedItem("N");				
		return n.getNodeValue();
	}

	public static String getNameById(int parentId) {		
		Node node = AnalyticXML.getNodeByRoot(parentId);
		return AnalyticXML.getNameByNode(node);
	}
	
	/**
	 * Example: getNameById(1, 2) returns the N of the child with ID 2 under the root child with ID
	 * 1.
	 */
	public static String getNameById(int parentId, int childId) {		
		Node node = AnalyticXML.getNodeByRoot(parentId);
		Node node1 = AnalyticXML.getNodeByNode(node, childId);
		return AnalyticXML.getNameByNode(node1);
	}
	public static String getNameById(int parentId, int childId, int thirdId) {		
		Node node = AnalyticXML.getNodeByRoot(parentId);
		Node node1 = AnalyticXML.getNodeByNode(node, childId);
		Node node2 = AnalyticXML.getNodeByNode(node1, thirdId);
		return AnalyticXML.getNameByNode(node2);
	}
	
	/**
	 * 
	 * @param categoryId  1,000,2,5
	 * @return 地物及下属关系
	 */
	public static String[] findCategryNameById(int... categoryId) {
		// Entry i is the name at depth i along the ID path: IDs 1, 0, 2 give the names of root
		// child 1, its child 0, and that child's child 2. Any exception stops the walk and returns
		// the array with later slots null.
		String[] names = new String[categoryId.length];
		Node node = null;
		try {
			for (int i = 0; i < categoryId.length; i++) {
				
				 if(categoryId.length == 1){
					 names[i] = AnalyticXML.getNameByNode(AnalyticXML.getNodeByRoot(categoryId[0]));
					 return names;
				 }
				 else if(node == null) {
					 node = AnalyticXML.getNodeByRoot(categoryId[0]);
					 names[i] =  AnalyticXML.getNameByNode(node);
				 }else {
					 node = AnalyticXML.getNodeByNode(node, categoryId[i]);
					 names[i] =  AnalyticXML.getNameByNode(node);
				 }
				
			 }return names;
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return names;
	}	
	 
}
