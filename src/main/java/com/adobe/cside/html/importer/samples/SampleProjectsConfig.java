/*
 * Loads the default samples feed when constructed and gives SampleDescriptors by title or by
 * index. The title lookup map is built lazily on the first name query.
 */
package com.adobe.cside.html.importer.samples;

import com.adobe.awsi.ResponseNode;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;

public class SampleProjectsConfig
{
	private Map<String, ResponseNode> nameNodeMap;
	private FeedWrapper feedWrapper;
	
	/**
	 * Fetches the feed right away and throws a CoreException if it could not be loaded, so
	 * feedWrapper is non-null afterwards.
	 */
	public SampleProjectsConfig() throws CoreException
	{
		feedWrapper = FeedWrapper.createFromFeed(ElementConstants.DEFAULT_HOST, ElementConstants.DEFAULT_PATH);
		Utils.throwOnCondition(null == feedWrapper, "FeedWrapper didn't initialise properly");	
	}

	/**
	 * Builds a TreeMap from title to item once. When two items share a title, the later one
	 * replaces the earlier.
	 */
	private void checkHashed()
	{
		if (null == nameNodeMap)
		{
			List<ResponseNode> items = feedWrapper.getFeedItems();
			nameNodeMap = new TreeMap<String, ResponseNode>();
			
			for (ResponseNode node : items)
			{
				String title = node.child_text("title");
				nameNodeMap.put(title, node);				
			}
		}
	}
	
	/**
	 * An unknown name gives null from the map, so createFrom throws a CoreException.
	 */
	public SampleDescriptor getByName(String aName) throws CoreException
	{
		checkHashed();
		return SampleDescriptor.createFrom(nameNodeMap.get(aName));
	}

	public int getCount()
	{
		return feedWrapper.getFeedItems().size();
	}
	
	/**
	 * Reads the item list again on each call; an index outside 0 to getCount()-1 makes List.get
	 * throw IndexOutOfBoundsException.
	 */
	public SampleDescriptor getNthProject(int n) throws CoreException
	{
		return SampleDescriptor.createFrom(feedWrapper.getFeedItems().get(n));
	}
}
