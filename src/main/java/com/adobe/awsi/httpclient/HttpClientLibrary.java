/*
 * Sends HTTP requests for the awsi HttpLibrary interface through one static commons-httpclient
 * client whose connection pool every instance shares. perform chooses how to encode the parameters
 * from the method and parameter types: query string for GET, HEAD and DELETE; form fields or
 * multipart for POST; a raw body or multipart for PUT. It then runs the request, copies the body
 * into the caller's stream and gathers the response headers. Because the client is static,
 * settings such as the proxy apply to every caller in the JVM.
 */
package com.adobe.awsi.httpclient;

import com.adobe.awsi.ByteArrayParameter;
import com.adobe.awsi.FileParameter;
import com.adobe.awsi.HttpException;
import com.adobe.awsi.HttpLibrary;
import com.adobe.awsi.HttpRequest.Method;
import com.adobe.awsi.HttpResponse;
import com.adobe.awsi.Parameter;
import com.adobe.awsi.StringParameter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.PartBase;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.util.IdleConnectionTimeoutThread;

public class HttpClientLibrary implements HttpLibrary
{
    /**
     * Built once in the static block and shared by all instances and threads; the multithreaded
     * connection manager is what allows concurrent perform calls on it.
     */
    public static HttpClient HTTP_CLIENT;
    
    /**
     * Daemon background thread that closes pooled connections that have been idle too long; it
     * does not keep the JVM alive.
     */
    public static IdleConnectionTimeoutThread IDLE_CLEANUP;
    
    /**
     * Retries a failed request up to 3 times, including requests that were already sent, and uses
     * UTF-8 as the content charset. The pool is capped at 50 connections in total and 20 per host.
     */
    static 
    {        
        HTTP_CLIENT = new HttpClient(new MultiThreadedHttpConnectionManager());
        HTTP_CLIENT.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(3, true));
        HTTP_CLIENT.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
        HTTP_CLIENT.getHttpConnectionManager().getParams().setMaxTotalConnections(50);
        HTTP_CLIENT.getHttpConnectionManager().getParams().setDefaultMaxConnectionsPerHost(20);
        
        // Every 5000 ms the thread closes connections that have been idle for more than 5000 ms.
        IDLE_CLEANUP = new IdleConnectionTimeoutThread();
        IDLE_CLEANUP.addConnectionManager(HTTP_CLIENT.getHttpConnectionManager());
        IDLE_CLEANUP.setConnectionTimeout(5000);
        IDLE_CLEANUP.setTimeoutInterval(5000);
        IDLE_CLEANUP.setDaemon(true);
        IDLE_CLEANUP.start();
    }

    
    /**
     * Builds the method object, then runs it against the shared client and returns the status,
     * headers and the same output stream. Any failure is wrapped in HttpException, including an
     * unsupported method, URI errors, I/O errors and the RuntimeExceptions thrown by the helpers.
     */
    @Override
    public HttpResponse perform(Method method, String requestURL, Map<String, String> headers,
            Map<String, Parameter> parameters, OutputStream outputStream) throws HttpException
    {
        try
        {
            HttpMethod httpMethod;
            
            // GET, HEAD and DELETE carry parameters only in the URL, so the body stays empty for
            // them.
            if (method == Method.GET)
            {
                httpMethod = new GetMethod();
                String queryString = buildQueryString(parameters);
                requestURL = appendQueryString(requestURL, queryString);
            }
            else if (method == Method.POST)
            {
                PostMethod postMethod = new PostMethod();
                httpMethod = postMethod;
                // Multipart is used as soon as any non-null parameter asks for it; otherwise each
                // non-null value is sent as a form-encoded field.
                if (shouldMultiPart(parameters))
                {
                    Part[] fileParts = createPartsArray(parameters);
                    postMethod.setRequestEntity(new MultipartRequestEntity(fileParts, postMethod.getParams()));
                }
                else
                {
                    addFormEncodedPostParameters(postMethod, parameters);
                }
            }
            else if (method == Method.PUT)
            {
                PutMethod putMethod = new PutMethod();
                httpMethod = putMethod;
                // With exactly one plain parameter, its content becomes the whole PUT body. The
                // loop runs once, so only one entity is set. Anything else, including an empty
                // map, goes out as multipart.
                if (shouldSinglePart(parameters))
                {
                    for (Entry<String, Parameter> entryParameter : parameters.entrySet())
                    {
                        RequestEntity requestEntity = createRequestEntity(entryParameter.getKey(), entryParameter.getValue());
                        putMethod.setRequestEntity(requestEntity);
                    }
                }
                else
                {
                    Part[] fileParts = createPartsArray(parameters);
                    putMethod.setRequestEntity(new MultipartRequestEntity(fileParts, putMethod.getParams()));
                }
            }
            else if (method == Method.HEAD)
            {
                httpMethod = new HeadMethod();
                String queryString = buildQueryString(parameters);
                requestURL = appendQueryString(requestURL, queryString);
            }
            else if (method == Method.DELETE)
            {
                httpMethod = new DeleteMethod();
                String queryString = buildQueryString(parameters);
                requestURL = appendQueryString(requestURL, queryString);
            }
            else
            {
                throw new Exception("Unsupported http method " + method.toString());
            }
            
            int statusCode = 0;
            Map<String, String> responseHeaders = null;
            
            try
            {
                // The true flag makes the URI treat requestURL as already escaped; this fits the
                // query string, which was URL-encoded before it was appended.
                URI requestURI = new URI(requestURL, true);
                httpMethod.setURI(requestURI);
                addHeaderFields(httpMethod, headers);
                statusCode = HTTP_CLIENT.executeMethod(httpMethod);
                // The body must be read before the connection is released in the finally block,
                // because releasing it ends the response stream.
                readResponseIntoOutputStream(outputStream, httpMethod);
                responseHeaders = collectHeaders(httpMethod);
            }
            finally
            {
                // Returns the connection to the shared pool on both success and failure; without
                // this the pool of 20 per host would run dry.
                httpMethod.releaseConnection();
            }
            return new HttpResponse(statusCode, responseHeaders, outputStream);
        }
        catch (Exception e)
        {
            throw new HttpException(e);
        }
    }
    
    /**
     * Maps one parameter to a raw body entity. Strings are encoded as UTF-8 with the parameter's
     * content type, files are streamed from disk and byte arrays are sent as they are; any other
     * type throws.
     */
    private RequestEntity createRequestEntity(String key, Parameter parameter)
    {
        RequestEntity requestEntity;
        
        if (parameter instanceof StringParameter)
        {
            try
            {
                requestEntity = new StringRequestEntity(parameter.toString(), parameter.getContentType(), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException("Cannot create UTF-8 StringRequestEntity", e);
            }
        }
        else if (parameter instanceof FileParameter)
        {
            FileParameter fileParameter = (FileParameter) parameter;
            requestEntity = new FileRequestEntity(fileParameter.getFile(), fileParameter.getContentType());
        }
        else if (parameter instanceof ByteArrayParameter)
        {
            ByteArrayParameter byteArrayParameter = (ByteArrayParameter) parameter;
            requestEntity = new ByteArrayRequestEntity(byteArrayParameter.getByteArray(), byteArrayParameter.getContentType());
        }
        else
        {
            throw new RuntimeException("Unknown single-part parameter type [" + parameter.getClass().getName() + "]");
        }
        
        return requestEntity;
    }
    
    /**
     * Keys that are null and parameters whose isNull is true are skipped, so they add no empty
     * field to the form.
     */
    private void addFormEncodedPostParameters(PostMethod postMethod, Map<String, Parameter> parameters)
    {
        for (String key : parameters.keySet())
        {
            if (key != null)
            {
                Parameter param = parameters.get(key);
                if (!param.isNull())
                {
                    postMethod.addParameter(key, param.toString());
                }
            }
        }
    }
    
    /**
     * Builds one part per entry in map iteration order. Strings become UTF-8 StringParts, and
     * files, byte arrays and PartSources become FileParts; any other type throws. A missing file
     * raises FileNotFoundException when the FilePart is built.
     */
    private Part[] createPartsArray(Map<String, Parameter> parameters) throws FileNotFoundException
    {
        List<Part> partList = new ArrayList<Part>(parameters.size());
        
        for (Entry<String, Parameter> entry : parameters.entrySet())
        {
            String key = entry.getKey();
            Parameter parameter = entry.getValue();
            
            Part part;
            if (parameter instanceof StringParameter)
            {
                part = new StringPart(key, parameter.toString());
                ((PartBase) part).setCharSet("UTF-8");
            }
            else if (parameter instanceof FileParameter)
            {
                FileParameter fileParameter = (FileParameter) parameter;
                part = new FilePart(key, fileParameter.getFileName(), fileParameter.getFile());
            }
            else if (parameter instanceof ByteArrayParameter)
            {
                ByteArrayParameter byteArrayParameter = (ByteArrayParameter) parameter;
                // The byte array is wrapped with the parameter's file name so that the part
                // carries a filename just as a file upload does.
                ByteArrayPartSource source = new ByteArrayPartSource(byteArrayParameter.getFileName(),
                        byteArrayParameter.getByteArray());
                part = new FilePart(key, source);
            }
            else if (parameter instanceof PartSourceParameter)
            {
                PartSourceParameter partSourceParameter = (PartSourceParameter) parameter;
                part = new FilePart(key, partSourceParameter.getPartSource());
            }
            else
            {
                throw new RuntimeException("Unknown multi-part parameter type [" + parameter.getClass().getName() + "]");
            }
            
            ((PartBase)part).setContentType(parameter.getContentType());
            ((PartBase)part).setTransferEncoding(parameter.getTransferEncoding());
            
            partList.add(part);
        }
        
        return partList.toArray(new Part[partList.size()]);
    }
    
    private String appendQueryString(String requestURL, String queryString)
    {
        if (queryString.length() > 0)
        {
            String appendChar = "?";
            if (requestURL.indexOf('?') >= 0)
            {
                appendChar = "&";
            }
            requestURL += appendChar + queryString;
        }
        return requestURL;
    }
    
    /**
     * A map keeps one value per name, so when a header name repeats, the later value replaces the
     * earlier one.
     */
    private Map<String, String> collectHeaders(HttpMethod httpMethod)
    {
        Header[] methodHeaders = httpMethod.getResponseHeaders();
        Map<String, String> responseHeaders = new HashMap<String, String>();
        for (Header header : methodHeaders)
        {
            responseHeaders.put(header.getName(), header.getValue());
        }
        return responseHeaders;
    }
    
    /**
     * Joins the URL-encoded key=value pairs with '&' in map iteration order; an empty map gives
     * "". For example, key "q" with value "a b" becomes "q=a+b", because URLEncoder encodes a
     * space as '+'.
     */
    protected String buildQueryString(Map<String, Parameter> parameters) throws UnsupportedEncodingException
    {
        StringBuffer queryString = new StringBuffer(100);
        
        for (Entry<String, Parameter> parameter : parameters.entrySet())
        {
            if (queryString.length() > 0)
            {
                queryString.append("&");
            }
            
            queryString.append(urlEncode(parameter.getKey()));
            queryString.append("=");
            queryString.append(urlEncode(parameter.getValue().toString()));
        }
        
        return queryString.toString();
    }
    
    private String urlEncode(String string) throws UnsupportedEncodingException
    {
        return URLEncoder.encode(string, "UTF-8");
    }
    
    /**
     * Uses addRequestHeader, so each entry is added on top of any headers the method object
     * already holds rather than replacing them.
     */
    protected void addHeaderFields(HttpMethod httpMethod, Map<String, String> headers)
    {
        for (Entry<String, String> entry : headers.entrySet())
        {
            httpMethod.addRequestHeader(entry.getKey(), entry.getValue());
        }
    }
    
    /**
     * Copies the body in 8 KB chunks until read returns -1. A null body stream, which is possible
     * for HEAD, writes nothing.
     */
    private void readResponseIntoOutputStream(OutputStream out, HttpMethod httpMethod) throws IOException
    {
        InputStream inputStream = httpMethod.getResponseBodyAsStream();
        
        if (inputStream != null)
        {
            final int BUFFER_SIZE = 1024 * 8;
            byte[] buf = new byte[BUFFER_SIZE];
            int len = -1;
            
            while ((len = inputStream.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
            
            out.flush();
        }
        
        // Closes the caller's stream in every case, even with no body, so the returned
        // HttpResponse holds a closed stream.
        out.close();
    }
    
    /**
     * True only for a map with exactly one entry whose value is non-null and not a
     * PartSourceParameter, since a PartSource can only be sent as a multipart FilePart.
     */
    private boolean shouldSinglePart(Map<String, Parameter> parameters)
    {
        Set<Entry<String, Parameter>> set = parameters.entrySet();
        
        if (set.size() == 1)
        {
            for (Entry<String, Parameter> entry : set)
            {
                Parameter parameter = entry.getValue();
                if (!parameter.isNull() && !(parameter instanceof PartSourceParameter))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * True if any non-null parameter reports that it needs multipart; an empty map gives false.
     */
    private boolean shouldMultiPart(Map<String, Parameter> parameters)
    {
        for (Entry<String, Parameter> parameterEntry : parameters.entrySet())
        {
            Parameter parameter = parameterEntry.getValue();
            if (!parameter.isNull() && parameter.isMultiPartNeeded())
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Changes the host configuration of the shared static client, so the proxy applies to all
     * requests from every instance.
     */
    @Override
    public void setProxy(String host, int port)
    {
        HTTP_CLIENT.getHostConfiguration().setProxy(host, port);
    }
    
}
