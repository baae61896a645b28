/*
 * Creates an Android XmlSerializer and an empty StringWriter; the constructor does not bind the
 * two together.
 */
package com.prilanor.engine;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class xmlDocWriter {
	public StringWriter output;
    XmlSerializer serializer;
    
	public xmlDocWriter() {
		super();
		serializer = Xml.newSerializer();
		output = new StringWriter();
	}
}
