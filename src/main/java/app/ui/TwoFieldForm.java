/*
 * Shows a form with two free-text fields of up to 1024 characters each and passes the user's
 * action to a FormListener: the select command hands over both entries, and the back command
 * signals leaving the form.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TwoFieldForm extends Form implements CommandListener {
    private Command selectCommand = new Command("Вибрать", Command.SCREEN, 1),
                    backCommand   = new Command("Назад", Command.BACK, 1);

    private FormListener listener;
    
    private TextField first, second;
    
    public TwoFieldForm(final String title, final String f1, final String f2, final FormListener listener) {
        super(title);
        first = new TextField(f1, "", 1024, TextField.ANY);
        second = new TextField(f2, "", 1024, TextField.ANY);
        this.listener = listener;
        
        this.append(first);
        this.append(second);
        
        this.addCommand(selectCommand);
        this.addCommand(backCommand);
        
        this.setCommandListener(this);
    }
    
    /**
     * Commands are matched by identity against the two this form creates, so any other command
     * does nothing here. The submitted array holds the first field's text, then the second's.
     */
    public final void commandAction(final Command c, final Displayable s) {
        if (c == selectCommand) {
            this.listener.onSubmit(new String[]{first.getString(), second.getString()});
        }
        if (c == backCommand) {
            listener.onBack();
        }
    }
}
