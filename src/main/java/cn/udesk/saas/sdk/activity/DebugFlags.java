/*
 * Sets the static enabled flag once, when the class loads: it is true only if the class
 * cn.udesk.saas.sdk.UdeskDebug can be loaded.
 */
package cn.udesk.saas.sdk.activity;

public class DebugFlags
{
    public static boolean enabled;

    static
    {
        enabled = false;

        try
        {
            Class.forName("cn.udesk.saas.sdk.UdeskDebug");
            enabled = true;
        }
        catch (Exception exception)
        {
            enabled = false;
        }
    }
}
