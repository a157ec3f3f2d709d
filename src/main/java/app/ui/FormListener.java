package app.ui;

/**
 * Интерфейс слушателя событий в форме, представлющий их в виде набора строк,
 * введенных пользователяем в <code>TextField</code> элементы.
 */
public interface FormListener {
    /**
     * Receives the entered values in the order of the form's fields.
     */
    public void onSubmit(String[] data);
    
    public void onBack();
}
