package game.engine;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Pairs an XmlPull serializer with a StringWriter for text output.
 */
public class XmlWriter {
	public StringWriter stringWriter;
    XmlSerializer serializer;
    
	public XmlWriter() {
		super();
		serializer = Xml.newSerializer();
		stringWriter = new StringWriter();
	}
}
