package com.adobe.cside.html.importer.samples;

public interface ElementConstants 
{
	// extension feed tag-names elements
	String CSSDK_REQUIRES = "cssdk:requires";
	String CSSDK_DEPENDS  = "cssdk:depends";

	// default settings for feed retrieval
	String DEFAULT_HOST = "http://samples.example";
	String DEFAULT_PATH = "/731576a59a574e7aa3307248e8a76651/3.0/feed_3_0.xml";
}
