/*
 * Opens XML assets through XmlReader and reads them with XPath expressions. A missing file fails
 * to open, and a query that matches nothing or cannot be parsed, such as "/root/@@", reads as an
 * empty string rather than failing.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XmlReaderTest extends GameHarness
{
	@Test
	public void ReadsAttributesAndValuesOfAnAssetAndEmptyWhenAQueryFails()
	{
		XmlReader reader = new XmlReader(Start());
		assertFalse(reader.OpenFile("missing.xml"));
		assertTrue(reader.OpenFile("test.xml"));
		assertEquals("blink", reader.ReadNodeAttribute("/root/@blah"));
		assertEquals("43", reader.ReadNodeValue("/root/text()"));
		assertEquals("", reader.ReadNodeAttribute("/root/@none"));
		assertEquals("", reader.ReadNodeValue("/none"));
		assertEquals("", reader.ReadNodeValue("/root/@@"));
	}
}
