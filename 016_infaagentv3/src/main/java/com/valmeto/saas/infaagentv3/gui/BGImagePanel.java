/*
 * Panel that paints an optional background image at its top-left corner, at the image's own size,
 * over the normal panel background.
 */
package com.valmeto.saas.infaagentv3.gui;

import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class BGImagePanel extends JPanel {
    private static final long serialVersionUID = 20101030L;

    private BufferedImage bgImg;
    
    public BGImagePanel() {}
    
    public BGImagePanel(LayoutManager layout) {
        super(layout);
    }

    public BGImagePanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }
    
    public BGImagePanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    /**
     * Only stores the image, which is drawn on the next paint; passing null turns the image off.
     */
    public void setBackgroundImage(BufferedImage image) {
        this.bgImg = image;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        
        if (bgImg != null) {
            g.drawImage(bgImg, 0, 0, null);
        }
    }
}
