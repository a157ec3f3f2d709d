/*
 * Shows a full-screen color chooser: a palette image is centered and a marker image is moved over
 * it in 3-pixel steps by keys. After each key the palette pixel under the marker is sampled and
 * painted as the whole background. On confirmation that color goes to the listener as red, green
 * and blue values; a cancel key calls its cancel hook instead.
 */
package app.ui;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColorPicker extends Canvas {

    private int originX = 0, originY = 0,

    pickerX, pickerY, color = 0;

    private IndexListener listener;

    private Image colorImage = null, pickerImage = null;

    public ColorPicker(IndexListener _listener) {

        setFullScreenMode(true);

        listener = _listener;

        try {

            colorImage = Image.createImage("/res/color.png");

            pickerImage = Image.createImage("/res/picker.png");

            // Centering example: a 240-pixel-wide screen and a 200-pixel-wide palette give originX
            // 20.
            originX = (getWidth() - colorImage.getWidth()) / 2;

            originY = (getHeight() - colorImage.getHeight()) / 2;

            pickerX = originX;

            // The marker starts just above the palette's top-left corner, so its bottom edge sits
            // on palette row 0.
            pickerY = originY - pickerImage.getHeight();

        } catch (IOException ioe) {
        }

    }

    public final void paint(Graphics g) {

        g.setColor(color);

        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(0xFFFFFF);

        g.drawImage(colorImage, originX, originY, 0);

        g.drawImage(pickerImage, pickerX, pickerY, 0);

    }

    protected final void keyRepeated(int keyCode) {

        keyPressed(keyCode);

    }

    protected final void keyPressed(int keyCode) {

        boolean confirmed = false;

        switch (keyCode) {

        case -7:
            listener.onCancel();
            break;

        case -5:
            confirmed = true;
            break;

        case -4:
            // The marker moves in steps of 3 from originX and stops while the sampled column is
            // still inside the palette.
            if (pickerX < originX + colorImage.getWidth() - 3) {
                pickerX += 3;
            }
            break;

        case -3:
            if (pickerX > originX) {
                pickerX -= 3;
            }
            break;

        case -2:
            if (pickerY < originY + colorImage.getHeight()
                    - pickerImage.getHeight() - 3) {
                pickerY += 3;
            }
            break;

        case -1:
            if (pickerY > originY - pickerImage.getHeight()) {
                pickerY -= 3;
            }
            break;

        }

        // The sample is taken for every key, so on confirm it is the color under the marker at
        // that moment.
        int[] rgb = new int[1];

        // Adding the marker height reads the pixel under the marker's bottom-left corner.
        colorImage.getRGB(rgb, 0, colorImage.getWidth(), pickerX - originX,
                pickerY - originY + pickerImage.getHeight(), 1, 1);

        color = rgb[0];

        repaint();

        if (confirmed) {

            int[] components = new int[3];

            // getRGB yields packed 0xAARRGGBB; 0xFF336699 gives 51, 102 and 153.
            components[0] = (color >>> 16) & 0xFF; // red component

            components[1] = (color >>> 8) & 0xFF; // green component

            components[2] = (color) & 0xFF; // blue component

            listener.onSelect(components);

        }

    }

}
