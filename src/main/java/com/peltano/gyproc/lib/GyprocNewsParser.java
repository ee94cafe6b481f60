package com.peltano.gyproc.lib;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.dom4j.DocumentException;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.SAXReader;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches one news page and turns a fixed number of news tables on it into GyprocNews items; any
 * failure stops the parse and keeps only the items built so far.
 */
public class GyprocNewsParser {
	
	/*
	 * Object for parsing news.
	 */
	
	private static final String TAG = "GyprocNewsParser";
	
	/**
	 * If the page has fewer tables than this, the lookup for the missing one throws, and parse
	 * returns the earlier items.
	 */
	public static final int NUM_NEWS = 4;
	
	private static final String base = "http://www.news-portal.example";
	
	// xPath query strings for extracting information from each news table (with "%d" as table number indicator)
	public static final String 	TITLE_DATE_QUERY 	= 		"//table[%d]/tr/td[@class=\"createdate\"][1]",
			                    TEXT_QUERY   		= 		"//table[%d]/tr/td/p", 
	                            IMAGE_QUERY   		= 		"//table[%d]/tr[2]/td/img/@src", 
			                    LINK_QUERY   		= 		"//table[%d]/tr[3]/td/a[@class='bottone_vai']/@href";

	private static final XPath xPath = XPathFactory.newInstance().newXPath();

	private static Document buildInputDocument(URL inputURL) throws IOException, DocumentException {
		/*
		 * Reads the specified URL and extracts information from all the news articles on it, and
		 * returns them as a W3C XML Document.
		 */
		
		String 		newsChunk,
					newsDocument;
		StringBuilder 	newsXml  = new StringBuilder();												
		
		// read the page and scan into separate string params, newsXml containing the real portion from which to extract news data
		URLConnection 	connection		= inputURL.openConnection();
		InputStream 	inputStream		= connection.getInputStream();	
		Scanner 		scan			= new Scanner(inputStream);
	
		// start building string for reading xml document
		newsXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<news>");
		
		// build the news table pattern and use it to find news data in scanner read from inputURL
		Pattern 	newsTablePattern			= Pattern.compile("<table\\s+class=\"contentpaneopen_classe_news\">.*?</table>{1}?", Pattern.MULTILINE | Pattern.DOTALL);
		
		while (scan.findWithinHorizon(newsTablePattern, 0) != null) {
			
					newsChunk = 	scan.match().group(0);
					// The SAX reader needs well-formed XML; an unclosed img tag would make read
					// throw DocumentException.
					newsChunk = 	newsChunk.replaceAll("(<img[^>]+)>", "$1/>");			// replace all img tags with XML compliant ones
					newsChunk = 	newsChunk.replaceAll("class=\"readonclasse_news\"", "");// remove the readmore class attribute
	                newsXml.append(newsChunk);
				
		}
		// Closing the scanner also closes the connection's input stream.
		scan.close();
				
		// XML allows one root element, so all tables go under news. With no match the document is
		// an empty news element, and the first lookup in parse fails.
		newsXml.append("</news>");
		//newsXml contains the whole appropriate portion of the html document.
		
		// build dom4j document
	    newsDocument  			= 		newsXml.toString();
	    Log.i(TAG, "NewsDocument:\n" + newsDocument);
	    SAXReader 		reader  =	new SAXReader();
	    org.dom4j.Document d4jDoc =   	reader.read(new StringReader(newsDocument));
	   
	    // use it to build W3C document for use with xPath
	    DOMWriter 		writer 	=	new DOMWriter();
	    return	writer.write(d4jDoc);
	}
		
	public static Collection<? extends GyprocNews> parse(URL inputURL){
		/*
		 * Extracts all the news from the inputURL
		 */
		List<GyprocNews> news = new ArrayList<GyprocNews>();
		// Any exception ends the loop; items added before it stay in the returned list.
		try {
			
			// get the document
			Document document   			= buildInputDocument(inputURL);
			
			// variables for final values
			String 		dateText,
						dateStr,
						titleStr;
			URL 		imgURL,
						linkURL;
			Node 		dateTextNode,
	                    textNode,
	                    imageNode,
	                    linkNode;
			
			// extract each news item
			for (int i = 1; i <= NUM_NEWS ; i++) {
				// get the title and date string from the document
				dateTextNode   		= (Node) xPath.compile(String.format(TITLE_DATE_QUERY, i))
									.evaluate(document, XPathConstants.NODE);

				// The text must contain "-", or substring throws. Only the first "-" splits, so "A
				// - B-C" gives date "A " and title " B-C", spaces kept.
				dateText				= dateTextNode.getTextContent();
				// split this on "-" in order to get date and title in respective strings
				int index 				= dateText.indexOf("-");
				dateStr 				= dateText.substring(0, index);
				titleStr   				= dateText.substring(index + 1);
				
				// get the news text string from the document
				textNode 				= ((NodeList) xPath.compile(String.format(TEXT_QUERY, i))
										.evaluate(document, XPathConstants.NODESET)).item(0);
				
				// get URLs from the document
				imageNode 				= ((NodeList) xPath.compile(String.format(IMAGE_QUERY, i))
										.evaluate(document, XPathConstants.NODESET)).item(0);
				linkNode 				= ((NodeList) xPath.compile(String.format(LINK_QUERY, i))
										.evaluate(document, XPathConstants.NODESET)).item(0);
				
				
				// create URLs from the url strings in the imageNode and linkNode
				imgURL  		= new URL(imageNode.getNodeValue());
				String url 		= linkNode.getNodeValue();
				// Links not starting with "http" are treated as site-relative: "/n/1" becomes base
				// + "/n/1". A link shorter than four characters makes substring throw.
				if (!url.substring(0, 4).equals("http"))
					url = base + url;
				
				linkURL         = new URL(url);
				
				String result = textNode.getTextContent();
				Log.i(TAG, "news text (in GyprocNewsParser): "+ result);
				news.add(new GyprocNews(imgURL, linkURL, titleStr, result, dateStr));

			}
			
		} catch (IOException e) {
			Log.e(TAG, "Error in parsing news feed", e);
		} catch (Exception e){
			Log.e(TAG, "Error in parsing news feed", e); 
		}
		
        return news;
	}
	
}
