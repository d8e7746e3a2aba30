package com.garlavo.collegesports.assist;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a text, such as a page's HTML, from raw resource templates: each {name} placeholder is
 * replaced with the value put under its name (a null value with nothing); a placeholder without
 * a value stays as it is.
 */
public class DataBuilder
{

    private static final Pattern PARAM = Pattern.compile("\\{(\\w+)\\}");

    private final StringBuilder mDocument = new StringBuilder();

    private final Map<String, String> mParams = new HashMap<String, String>();

    public DataBuilder appendDocument(Resources resources, int raw)
    {
        try
        {
            Reader reader = new InputStreamReader(resources.openRawResource(raw), "UTF-8");
            try
            {
                char[] buffer = new char[4096];
                for (int count; (count = reader.read(buffer)) != -1; )
                {
                    mDocument.append(buffer, 0, count);
                }
            }
            finally
            {
                reader.close();
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public DataBuilder putParam(String name, String value)
    {
        mParams.put(name, value != null ? value : "");
        return this;
    }

    public String build()
    {
        Matcher matcher = PARAM.matcher(mDocument);
        StringBuffer result = new StringBuffer();
        while (matcher.find())
        {
            String value = mParams.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
