// Stand-in client: does the host client's part for its plug-ins and no more. It opens a JFrame as the
// current window with a status line, loads the plug-in classes named on its command line, calls
// initialize and getScriptObject, then hands each script call read from standard input, one a line,
// to the js_ method of that name, e.g. busy.busy "Processing... please wait." true true
// A line "dialog NAME" opens a JDialog of that name owned by the window.
// Started with -web it answers the web client's type.
package standin;

import com.servoy.j2db.plugins.IClientPlugin;
import com.servoy.j2db.plugins.IClientPluginAccess;
import com.servoy.j2db.scripting.IScriptObject;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class StandInClient implements IClientPluginAccess
{
    public static final int CLIENT = 2;
    public static final int WEB_CLIENT = 5;

    private static final Pattern WORD = Pattern.compile("\"[^\"]*\"|\\S+");

    private final int applicationType;
    private final JFrame frame = new JFrame("Stand-in client");
    private final JLabel status = new JLabel();
    private final Map<String, IScriptObject> scriptObjects = new HashMap<>();

    public StandInClient(int applicationType)
    {
        this.applicationType = applicationType;
        status.setPreferredSize(new Dimension(0, 24));
        frame.getContentPane().add(status, BorderLayout.SOUTH);
        frame.setSize(800, 600);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
    }

    public int getApplicationType()
    {
        return applicationType;
    }

    public void blockGUI(String message)
    {
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        status.setText(message);
    }

    public void releaseGUI()
    {
        frame.setCursor(Cursor.getDefaultCursor());
        status.setText("");
    }

    public Window getCurrentWindow()
    {
        return frame;
    }

    /** Shows a form in a dialog of that name owned by the window, as the host does. */
    public JDialog openDialog(String name)
    {
        JDialog dialog = new JDialog(frame, name);
        dialog.setName(name);
        dialog.setSize(400, 300);
        dialog.setVisible(true);
        return dialog;
    }

    /** Loads a plug-in as the host does: initialize, then getScriptObject under the plug-in's name. */
    public IScriptObject load(String className) throws Exception
    {
        IClientPlugin plugin = (IClientPlugin)Class.forName(className).getDeclaredConstructor().newInstance();
        plugin.initialize(this);
        IScriptObject scriptObject = plugin.getScriptObject();
        scriptObjects.put(plugin.getName(), scriptObject);
        return scriptObject;
    }

    /**
     * Calls PLUGIN.METHOD with the words that follow: true/false fit boolean, digits int, a,b,c String[],
     * k=v,k=v HashMap, null any object, and every word a String. Where two overloads fit, the one with
     * fewer String parameters is called. Prints what a non-void method returns.
     */
    private void call(String line) throws Exception
    {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(line);
        while (matcher.find())
        {
            words.add(matcher.group());
        }
        String[] target = words.remove(0).split("\\.", 2);
        IScriptObject scriptObject = scriptObjects.get(target[0]);
        if (scriptObject == null || target.length < 2) throw new IllegalArgumentException("no plug-in method " + line);

        Method best = null;
        Object[] bestArgs = null;
        int bestStrings = Integer.MAX_VALUE;
        for (Method method : scriptObject.getClass().getMethods())
        {
            Class[] types = method.getParameterTypes();
            if (!method.getName().equals("js_" + target[1]) || types.length != words.size()) continue;
            Object[] args = new Object[types.length];
            int strings = 0;
            try
            {
                for (int i = 0; i < types.length; i++)
                {
                    args[i] = convert(words.get(i), types[i]);
                    if (types[i] == String.class) strings++;
                }
            }
            catch (IllegalArgumentException e)
            {
                continue;
            }
            if (strings < bestStrings)
            {
                best = method;
                bestArgs = args;
                bestStrings = strings;
            }
        }
        if (best == null) throw new IllegalArgumentException("no js_" + target[1] + " fits " + words);

        Object result = best.invoke(scriptObject, bestArgs);
        if (best.getReturnType() != void.class) System.out.println(result);
    }

    private static Object convert(String word, Class type)
    {
        boolean quoted = word.startsWith("\"");
        String text = quoted ? word.substring(1, word.length() - 1) : word;
        if (!quoted && "null".equals(text) && !type.isPrimitive()) return null;
        if (type == String.class) return text;
        if (type == String[].class) return text.split(",");
        if (type == HashMap.class && text.contains("="))
        {
            HashMap<String, String> map = new HashMap<>();
            for (String pair : text.split(","))
            {
                String[] keyValue = pair.split("=", 2);
                map.put(keyValue[0], keyValue[1]);
            }
            return map;
        }
        if (!quoted && type == boolean.class && text.matches("true|false")) return Boolean.valueOf(text);
        if (!quoted && type == int.class && text.matches("-?\\d+")) return Integer.valueOf(text);
        throw new IllegalArgumentException(word);
    }

    public static void main(String[] args) throws Exception
    {
        int type = args.length > 0 && "-web".equals(args[0]) ? WEB_CLIENT : CLIENT;
        StandInClient client = new StandInClient(type);
        for (int i = type == WEB_CLIENT ? 1 : 0; i < args.length; i++)
        {
            client.load(args[i]);
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null)
        {
            try
            {
                if (line.startsWith("dialog ")) client.openDialog(line.substring(7).trim());
                else if (!line.trim().isEmpty()) client.call(line);
            }
            catch (InvocationTargetException e)
            {
                System.out.println("error: " + e.getCause());
            }
            catch (Exception e)
            {
                System.out.println("error: " + e);
            }
        }
        System.exit(0);
    }
}
