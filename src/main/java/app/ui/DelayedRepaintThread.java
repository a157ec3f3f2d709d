package app.ui;

/**
 * Поток, который через секунду сбрасывает последнюю нажатую клавишу и индекс
 * цикла у холста, а затем перерисовывает его.
 */
final class DelayedRepaintThread extends Thread {
    private Object lock; // Монитор для прерывания потока.
    private EditorCanvas myCanvas;

    DelayedRepaintThread(final EditorCanvas canv) {
        this.myCanvas = canv;
        // A string literal is interned, so every instance locks on the same shared object.
        this.lock = "killtoken";
    }

    /**
     * Прерывает ожидание, отменяя отложенный сброс и перерисовку.
     */
    public final void cancel() {
        synchronized (this.lock) {
            // Interrupting during the sleep skips the reset and the repaint; an interrupt after
            // the sleep has ended has no effect.
            this.interrupt();
        }
    }

    public final void run() {
        try {
            Thread.sleep(1000L);
            // Посидели секунду, сбрасываем и перерисовываем.
            EditorCanvas.resetLastKey(myCanvas, -1);
            EditorCanvas.resetCycleIndex(myCanvas, -1);
            myCanvas.repaint();
        } catch (final Exception ex) { }
    }
}
