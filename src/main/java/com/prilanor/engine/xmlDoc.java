/*
 * Holds a parsed DOM document with its input source and two file streams.
 */
package com.prilanor.engine;

import java.io.FileInputStream;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class xmlDoc {
	Document document;
	InputSource inputSource;
	FileInputStream stream;
	FileInputStream altStream;
}
