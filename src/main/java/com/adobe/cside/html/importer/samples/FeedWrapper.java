/*
 * Fetches an XML feed over HTTP and reads the description and item nodes under its channel
 * element.
 */
package com.adobe.cside.html.importer.samples;

import com.adobe.awsi.HttpException;
import com.adobe.awsi.HttpRequest;
import com.adobe.awsi.HttpResponse;
import com.adobe.awsi.ResponseNode;

import java.util.List;

public class FeedWrapper 
{
	private ResponseNode responseNode;
	
	private FeedWrapper(ResponseNode aNode)
	{
		responseNode = aNode;
	}
	
	public String getFeedDescription()
	{
		return responseNode.child("channel").child_text("description");
	}
	
	public List<ResponseNode> getFeedItems()
	{
	 	return responseNode.child("channel").children("item");
	}
	
	/**
	 * Sends a POST to server plus path. A thrown HttpException, an unsuccessful status or a
	 * missing root node each give null, so callers must check the result.
	 */
	public static FeedWrapper createFromFeed(String server, String path) 
	{
	    HttpRequest httpRequest = new HttpRequest(HttpRequest.Method.POST, server, path);
	    HttpResponse response = null;
	    
	    try {
	    	response = httpRequest.perform();
	    }
	    catch(HttpException ex)
		{
	    	return null;
	    }
	    
	    ResponseNode node = null;
	    if (response.succeeded()) {
		    node = response.getRootNode();
		    if (node != null) {
		    	return new FeedWrapper(node);
		    }
		}
	    
	    return null;
	}

}
