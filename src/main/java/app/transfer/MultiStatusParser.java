/*
 * Streams a multistatus XML reply through SAX and collects one DavResource per response element
 * into the public entries list. startElement opens a new resource on each response and clears the
 * text buffer, characters accumulates element text, and endElement copies href, content length,
 * last-modified date and content type into the open resource, then appends it when its response
 * closes. Namespace prefixes are dropped from element names, so any prefix is accepted.
 */
package app.transfer;

import app.file.DateParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MultiStatusParser extends DefaultHandler {
    /**
     * Raw list whose elements are the completed DavResource objects, in document order; it grows
     * across parse calls on the same instance.
     */
    public List entries = new ArrayList();
    /**
     * Cleared at every start tag, so at an end tag it holds only the text seen since the most
     * recent opening tag.
     */
    private final StringBuilder text = new StringBuilder();
    /**
     * Non-null only between a response start tag and its end tag, so property elements are
     * expected inside a response.
     */
    private DavResource entry;

    public MultiStatusParser() {
    }

    public void parse(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {

        SAXParserFactory pf = SAXParserFactory.newInstance();
        SAXParser parser = pf.newSAXParser();
        parser.parse(inputStream, this);
    }

    // external entities are never loaded
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(char[] ch, int st, int ln) {
        text.append(ch, st, ln);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Strips any prefix: "D:href" gives ix 1 and "href", while "href" gives ix -1 and
        // substring(0) keeps the whole name.
        int ix = qName.indexOf(':');
        String qName2 = qName.substring(ix + 1);
        String value = text.toString().trim();
        if (qName2.equals("href")) {
            entry.setHref(value);
        } else if (qName2.equals("getcontentlength")
                && value != null && !value.equals("")) {
            // An empty length element is skipped so parseLong is never given "", leaving the
            // length at zero.
            entry.setLength(Long.parseLong(value));
        } else if (qName2.equals("getlastmodified")) {
            Date lastModifiedDate = DateParser.parse(value);
            entry.setLastModified(lastModifiedDate.getTime());
        } else if (qName2.equals("getcontenttype")) {
            // For example "image/jpeg" gives 1, "video/mp4" gives 3 and "text/plain" gives -1.
            entry.setKind(value.startsWith("image/") ? (byte) 1
                    : value.startsWith("video/") ? (byte) 3 : (byte) -1);
        } else if (qName2.equals("response")) {
            // Appending here, then clearing entry, keeps a later property element from writing
            // into a finished resource.
            entries.add(entry);
            entry = null;
        }
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) {
        text.setLength(0);
        int ix = qName.indexOf(':');
        String qName2 = qName.substring(ix + 1);
        if (qName2.equals("response")) {
            entry = new DavResource();
            entry.setState(2);
        }
    }
}
