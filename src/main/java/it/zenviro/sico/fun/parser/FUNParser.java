/*
 * Turns a command string into a FUN. It keeps the full text, takes the first whitespace-separated
 * word as messaggio and captures the argument of the first RUNAS clause, if there is one.
 */
package it.zenviro.sico.fun.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FUNParser {

    private static final Pattern RUN_AS = Pattern.compile("RUNAS\\(([^)]*)\\)");

    public FUN parse(String text) {
        FUN fun = new FUN();
        fun.setText(text);
        fun.setMessaggio(text.trim().split("\\s+")[0]);
        Matcher matcher = RUN_AS.matcher(text);
        if (matcher.find()) {
            fun.setRunAs(matcher.group(1));
        }
        return fun;
    }

}
