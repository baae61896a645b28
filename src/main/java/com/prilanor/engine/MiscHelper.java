/*
 * XML helpers that read DOM documents from an app-private file or from bytes, read typed attribute
 * values with fixed fallbacks, and write a document through an xmlDocWriter. A read runs openDoc,
 * then loadDoc for the root element, then the attribute readers, then closeOpenDoc for file-backed
 * documents. A write runs startDoc, matched startElement and endElement calls with writeAttribute,
 * then endDoc, which stores the buffered text in a file. Errors are printed and swallowed, never
 * thrown.
 */
package com.prilanor.engine;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public abstract class MiscHelper 
{
	// returns the root element of the x/ml file.
	public static Element loadDoc(xmlDoc source)
	{
		return source.document.getDocumentElement();
	}
	
	// loads and parses the x/ml document.
	public static xmlDoc openDoc(String filename)
	{
		xmlDoc result = new xmlDoc();
		try 
		{
			// GameActivity.listener must be a GameActivity; otherwise the cast throws, which is
			// caught, and null is returned.
			result.stream = ((GameActivity)GameActivity.listener).openFileInput(filename);
			// Both streams are kept in result so that closeOpenDoc can close each of them later.
			result.altStream = new FileInputStream(result.stream.getFD());
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			result.document = db.parse(result.altStream);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// Any stream already opened is closed before returning null, so callers must check for
			// null.
			closeOpenDoc(result);
			return null;
		}
		// On success the streams stay open until the caller passes result to closeOpenDoc.
		return result;
	}
	
	// closes the streams left open after the file is parsed.
	public static void closeOpenDoc(xmlDoc source)
	{
		try
		{
		    // The null checks let this run on half-opened or byte-backed documents. Nulling the
		    // fields makes a second call do nothing.
		    if ( source.altStream != null )
		    {
		       source.altStream.close();
		       source.altStream = null;
		    }
		    if ( source.stream != null )
		    {
		       source.stream.close();
		       source.stream = null;
		    }
		    source.inputSource = null;
	  
	    } 
	    catch (Exception e) 
	    {
	       e.printStackTrace();
	    }
	}
	
	public static boolean getBooleanAttribute(NamedNodeMap node, String attr)
	{
		try
		{
			Node n = node.getNamedItem(attr);
			
			if ( n != null )
			{
				String rs = n.getNodeValue();
				if ( rs.length() > 0 )
				{
					// Boolean.parseBoolean gives true only for "true", in any letter case, so
					// "yes" or "1" read as false, as do a missing attribute and an empty value.
					return Boolean.parseBoolean(rs);
				}
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public static boolean parseBooleanOfElementAttribute(Element node, String attr)
	{
		try
		{
			// A DOM Element returns an empty string for an absent attribute, so absent and empty
			// both fall through to false.
			String rs = node.getAttribute(attr);
			
			if ( rs.length() > 0 )
				return Boolean.parseBoolean(rs);
			else
				return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public static float parseFloatOfNamedNodeMapItem(NamedNodeMap node, String attr)
	{
		try
		{
			Node n = node.getNamedItem(attr);
			
			if ( n != null )
			{
				String rs = n.getNodeValue();
				if ( rs.length() > 0 )
				{
					// A missing, empty or unparsable value gives 0.0f, so a stored 0 cannot be
					// told from an error.
					return Float.parseFloat(rs);
				}
			}
			return 0.0f;
		}
		catch (Exception e)
		{
			return 0.0f;
		}
	}
	
	public static float parseFloatOfElementAttribute(Element node, String attr)
	{
		try
		{
			String rs = node.getAttribute(attr);
			
			// For example, "1.5" gives 1.5f and "abc" gives 0.0f.
			if ( rs.length() > 0 )
				return Float.parseFloat(rs);
			else
				return 0.0f;
		}
		catch (Exception e)
		{
			return 0.0f;
		}
	}
	
	public static int parseIntegerOfElementAttribute(Element node, String attr)
	{
		try
		{
			String rs = node.getAttribute(attr);
			
			// Integer.parseInt rejects "2.0" and values outside the int range, and both give 0.
			if ( rs.length() > 0 )
				return Integer.parseInt(rs);
			else
				return 0;
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	public static int parseIntegerOfNodeAttribute(Node node, String attr)
	{
		try
		{
			// For a node that has no attribute map, the null is passed on and the
			// NullPointerException inside parseIntegerOfNamedNodeMapItem is caught there, giving
			// 0.
			NamedNodeMap map = node.getAttributes();
			return parseIntegerOfNamedNodeMapItem(map, attr);
		}
		catch (Exception e)
		{
			return 0;
		}
		
	}
	
	public static int parseIntegerOfNamedNodeMapItem(NamedNodeMap node, String attr)
	{
		try
		{
			Node n = node.getNamedItem(attr);
			
			if ( n != null )
			{
				String rs = n.getNodeValue();
				if ( rs.length() > 0 )
				{
					return Integer.parseInt(rs);
				}
			}
			return 0;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public static String parseStringOfNodeAttribute(Node node, String attr)
	{
		try
		{
			// A node without attributes gives "" through getStringAttribute's own catch. Only a
			// null node reaches this catch and gives null.
			NamedNodeMap map = node.getAttributes();
			return getStringAttribute(map, attr);
		}
		catch (Exception e)
		{
			return null;
		}
		
	}
	
	public static String getStringAttribute(NamedNodeMap node, String attr)
	{
		try
		{
			Node n = node.getNamedItem(attr);
			
			if ( n != null )
			{
				return n.getNodeValue();
			}
			// Absent and empty attributes both give "", so callers cannot tell them apart.
			return "";
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	public static xmlDoc openDoc(byte[] data) {
		xmlDoc result = new xmlDoc();
		try 
		{
			result.stream = null;
			result.altStream = null;
			// new String(data) decodes with the platform default charset. No stream is opened, so
			// nothing needs closing on the failure path.
			StringReader reader = new StringReader(new String(data));
			result.inputSource = new InputSource(reader);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			result.document = db.parse(result.inputSource);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
		return result;
	}
	
	public static xmlDocWriter startDoc(String path,String tag)
    {
        xmlDocWriter writer = new xmlDocWriter();
        try {
            writer.serializer.setOutput(writer.output);
            // The declaration states UTF-8 and standalone true. After an error the writer is still
            // returned.
            writer.serializer.startDocument("UTF-8", true);
            writer.serializer.startTag("", tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return writer;
    }
    public static void startElement(xmlDocWriter writer, String tag)
    {
        try {
            writer.serializer.startTag("", tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void writeAttribute(xmlDocWriter writer, String name,String value)
    {
        try {
            writer.serializer.attribute("", name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void endElement(xmlDocWriter writer, String tag)
    {
        try {
            writer.serializer.endTag("", tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * tag must be the root tag given to startDoc, and every startElement must already be
     * closed by endElement. MODE_PRIVATE replaces any existing file.
     */
    public static void endDoc(xmlDocWriter writer,String path, String tag)
    {
        try {
            writer.serializer.endTag("", tag);
            writer.serializer.endDocument();
            FileOutputStream file = ((GameActivity)GameActivity.listener).openFileOutput(path, Context.MODE_PRIVATE);
            try {
                // The whole document sits in writer.output until now and is written in one call,
                // and the file is closed even if the write throws.
                file.write(writer.output.toString().getBytes());
            } finally {
                file.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void getNewColorFromAlpha(Color minimum, Color dest, float value)
    {
    	// dest.a becomes the smaller of value and minimum.a and is copied into r, g and b; value
    	// 0.8 with minimum.a 0.5 sets all four channels to 0.5.
    	dest.a = value;
    	if ( value > minimum.a )
    	{
    		dest.a = minimum.a;
    	}
    	dest.r = dest.a;
    	dest.g = dest.a;
    	dest.b = dest.a;
    }
}
