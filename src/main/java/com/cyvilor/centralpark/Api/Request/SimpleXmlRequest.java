package com.cyvilor.centralpark.Api.Request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * A Volley request whose body is read into an object of the given class by Simple XML. Dates go
 * through DateFormatTransformer and Yes/No values through YesNoToBooleanTransformer. A body that
 * does not parse is delivered to the error listener.
 */
public class SimpleXmlRequest<T> extends Request<T> {

    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public SimpleXmlRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Runs on a network thread; a new Persister each time, as the transformers' date formats
        // are not thread-safe.
        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(Date.class, new DateFormatTransformer());
        matcher.bind(Boolean.class, new YesNoToBooleanTransformer());
        Serializer serializer = new Persister(matcher);

        try {
            T result = serializer.read(clazz, new ByteArrayInputStream(response.data));
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
