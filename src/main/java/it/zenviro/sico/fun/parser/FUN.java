/*
 * Parsed form of a command as FUNParser fills it: the full text, its first word and an optional
 * run-as value.
 */
package it.zenviro.sico.fun.parser;

public class FUN {

    private String text;
    private String messaggio;
    private String runAs;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMessaggio() {
        return messaggio;
    }

    public void setMessaggio(String messaggio) {
        this.messaggio = messaggio;
    }

    public String getRunAs() {
        return runAs;
    }

    public void setRunAs(String runAs) {
        this.runAs = runAs;
    }

    /**
     * True only when the text contained a RUNAS(...) clause, because the parser sets runAs only
     * then.
     */
    public boolean isRunAsSetted() {
        return null != runAs;
    }

}
