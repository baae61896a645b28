package game.engine;

import java.io.FileInputStream;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Holder for a parsed document and its input streams; no behavior of its own.
 */
public class XmlSource {
	Document doc;
	InputSource inputSource;
	FileInputStream fileInputStream;
	FileInputStream fileInputStream2;
}
