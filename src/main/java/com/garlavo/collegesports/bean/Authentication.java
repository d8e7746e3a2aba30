package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * The sign-in state the authorization service answers: whether the user is signed in, and the
 * subscriber level that opens content.
 */
public class Authentication implements CommonParser.IXMLObject
{

    @AutoFill(key = "signed_in")
    private String signedIn;
    private int level;

    public boolean isSignedIn()
    {
        return "true".equalsIgnoreCase(signedIn);
    }

    public void setSignedIn(boolean signedIn)
    {
        this.signedIn = String.valueOf(signedIn);
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }
}
