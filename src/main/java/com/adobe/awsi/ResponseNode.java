package com.adobe.awsi;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of an XML response, read by the tag names of its child elements.
 */
public class ResponseNode
{
	private Element element;

	public ResponseNode(Element element)
	{
		this.element = element;
	}

	/**
	 * The first child element with this tag name, or null.
	 */
	public ResponseNode child(String name)
	{
		List<ResponseNode> children = children(name);
		return children.isEmpty() ? null : children.get(0);
	}

	public List<ResponseNode> children(String name)
	{
		List<ResponseNode> children = new ArrayList<ResponseNode>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name))
			{
				children.add(new ResponseNode((Element) node));
			}
		}
		return children;
	}

	public String text()
	{
		return element.getTextContent().trim();
	}

	public String child_text(String name)
	{
		ResponseNode child = child(name);
		return child == null ? null : child.text();
	}
}
