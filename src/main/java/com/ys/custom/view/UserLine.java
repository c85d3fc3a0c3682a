/*
 * Draws one relation link: a line between two points and, at its midpoint, a rounded box in the
 * level's color holding a white label. It keeps the Point references it is given, so the line
 * follows any later change to those objects, and it takes a shared Paint from the caller on each
 * draw.
 */
package com.ys.custom.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ys.data.WdxxD;

public class UserLine {

    private Point startPos;

    private Point endPos;

    /**
     * Private and never reassigned, so every shift it adds is zero.
     */
    private Point offsetPos;

    private int alpha = 255;

    private int color;
    private Rect bounds = new Rect();
    /**
     * These colors have no alpha byte. draw sets the alpha after each setColor, and that is what
     * makes them visible.
     */
    private final int[] colorArr = {0x67c5eb, 0xb388da, 0xffbacc};
    private String str = "关系";

    public UserLine(Point startPos, Point endPos, WdxxD.Item info, int level) {
        this.startPos = startPos;
        this.endPos = endPos;
        offsetPos = new Point(0, 0);
        if (info != null && info.relation != null)
            str = info.relation;
        // Levels outside 0 to 2 fall back to the first color.
        color = colorArr[(level >= 0 && level < colorArr.length) ? level : 0];
    }

    public void draw(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setAlpha(alpha);
        canvas.drawLine(offsetPos.x + startPos.x, offsetPos.y + startPos.y, offsetPos.x + endPos.x, offsetPos.y + endPos.y, paint);

        Point point = getTextPoint(startPos, endPos);
        paint.getTextBounds(str, 0, str.length(), bounds);
        paint.setColor(color);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(getRectF(startPos, endPos, bounds), 6f, 6f, paint);
        paint.setColor(Color.WHITE);
        float textHeight = bounds.height();
        paint.setAlpha(alpha);
        canvas.drawText(str, offsetPos.x + point.x - (bounds.width() / 2), offsetPos.x + point.y + (textHeight / 2.5f), paint);
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Box 1.5 times the text bounds, centered on the midpoint. Example: text of 40x20 and a
     * midpoint of (100,100) give the rectangle from (70,85) to (130,115).
     */
    private RectF getRectF(Point centerPoint, Point edgePoint, Rect fontRect) {
        float W = fontRect.width() * 1.5f, H = fontRect.height() * 1.5f;
        float toX = (centerPoint.x - edgePoint.x) / 2 - W / 2f + edgePoint.x;
        float toY = (centerPoint.y - edgePoint.y) / 2 - H / 2f + edgePoint.y;
        return new RectF(offsetPos.x + toX, offsetPos.y + toY, offsetPos.x + toX + W, offsetPos.y + toY + H);
    }

    /**
     * Midpoint with int division. Example: (0,0) and (101,0) give (-101)/2 = -50, plus 101, so x
     * is 51.
     */
    private Point getTextPoint(Point centerPoint, Point edgePoint) {
        int x = (centerPoint.x - edgePoint.x) / 2 + edgePoint.x;
        int y = (centerPoint.y - edgePoint.y) / 2 + edgePoint.y;
        return new Point(offsetPos.x + x, offsetPos.y + y);
    }
}
