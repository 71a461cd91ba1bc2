package com.allatia;

import android.content.res.AssetManager;

import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlReader
{
	private AssetManager assetMgr;
	private Document doc;
	private JNexusInterface m_parent;

	private void Log(String msg)
	{
		JNexusInterface.PrintDebug("XML-READER:" + msg);

	}

	public XmlReader(JNexusInterface jnexus)
	{
		m_parent = jnexus;
		assetMgr = m_parent.getAssets();
	}

	public boolean OpenFile(String filename)
	{
		boolean success = true;

		try
		{
			InputStream iStream = assetMgr.open(filename);
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			// Namespace-aware: elements in a namespace are not matched by unprefixed names in a
			// query.
			domFactory.setNamespaceAware(true);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			// If open or parse throws, doc keeps the previously loaded document, and later queries
			// run against it.
			doc = builder.parse(iStream);
			iStream.close();
		}

		catch (Exception ex)
		{
			Log("OpenFile - " + ex);
			success = false;
		}

		return success;
	}

	/**
	 * Returns null when the query fails to compile or evaluate; both readers turn null into "".
	 */
	private Object getXpath(String query, QName constant)
	{
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		XPathExpression expr;
		Object result = null;

		Log("query is " + query);

		// compile the query
		try
		{
			expr = xpath.compile(query);
		}
		catch (XPathExpressionException e)
		{
			Log("Xpath compile failed");
			e.printStackTrace();
			return null;
		}

		// evaluate the query
		if (expr != null)
		{
			try
			{
				result = expr.evaluate(doc, constant);
			}
			catch (XPathExpressionException e)
			{
				Log("Xpath evaluation failed");
				e.printStackTrace();
				return null;
			}
		}

		if (result != null)
		{
			Log("returning " + result.toString());
		}
		else
		{
			Log("returning null");
		}
		return result;
	}

	/**
	 * Read the value of the single node selected by an xpath query. For
	 * example: <root blah="blink">43</root> read with XPATH query
	 * "/root/@blah" returns "blink"
	 * 
	 * @param query
	 *            a valid xpath query
	 * @return The node's value, or "" if the query failed
	 */
	public String ReadNodeAttribute(String query)
	{
		String value = "";

		Object result = getXpath(query, XPathConstants.NODE);

		if (result == null)
		{
			return value; // problem with reading node
		}

		Node node = (Node) result;
		// With NODE, evaluate gives null when nothing matches, giving "". An element node's value
		// is null, so this can return null.
		value = node.getNodeValue();
		return value;
	}

	/**
	 * Read the value of the first node selected by an xpath query.
	 * 
	 * @param query
	 *            a valid xpath query
	 * @return The first node's value, or "" if the query failed or selected
	 *         no nodes
	 */
	public String ReadNodeValue(String query)
	{
		String value = "";

		Object result = getXpath(query, XPathConstants.NODESET);

		if (result == null)
		{
			return value; // problem with reading node
		}

		NodeList nodes = (NodeList) result;

		if (nodes.getLength() == 0)
		{
			return value; // problem with reading node
		}

		Node node = nodes.item(0);
		// On the example above, "/root/text()" returns "43"; selecting "/root" itself returns
		// null.
		value = node.getNodeValue();

		return value;
	}

}
