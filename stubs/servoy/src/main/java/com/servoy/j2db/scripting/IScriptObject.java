// Stand-in of the host client's plug-in API: the object whose js_ methods scripts call, and its script help.
package com.servoy.j2db.scripting;

public interface IScriptObject
{
    Class[] getAllReturnedTypes();

    String[] getParameterNames(String methodName);

    String getSample(String methodName);

    String getToolTip(String methodName);

    boolean isDeprecated(String methodName);
}
