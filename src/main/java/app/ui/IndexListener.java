/*
 * Callback that receives the chosen indexes on selection, or a cancel notice.
 */
package app.ui;

public interface IndexListener {
    void onSelect(int[] indexes);
    
    void onCancel();
}
