/*
 * Draws solid triangles into six 1000x1000 bitmaps and shows each one in its own ImageView: three
 * point right and three point left, alternating two fill colours. Each drawing method paints one
 * closed path onto the bitmap it is given through a new Canvas, then sets that bitmap on the view.
 * The caller supplies both, and the width and height passed must match the bitmap for the shape to
 * span it.
 */
package com.obladex.hcmv2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity {
    ImageView topFirstImage, topSecondImage, topThirdImage, bottomFirstImage, bottomSecondImage, bottomThirdImage;

    /**
     * Fills a triangle with vertices (0,0), (0,height) and (width,height/2), so the apex points
     * right. The path has no moveTo and starts at the origin, which is also point1. With 1000x1000
     * the apex lands at (1000,500). Color.parseColor throws IllegalArgumentException for an
     * unrecognised colour string.
     */
    public void drawRightTriangle(Bitmap bt, ImageView iv, String colorCode, int bitmapWidth, int bitmapHeight) {
        Canvas canvas = new Canvas(bt);
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(paint);
        paint.setColor(Color.parseColor(colorCode));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        Point point1_draw = new Point(0, 0);
        Point point2_draw = new Point(0, bitmapHeight);
        Point point3_draw = new Point(bitmapWidth, bitmapHeight / 2);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.lineTo(point2_draw.x, point2_draw.y);
        path.lineTo(point3_draw.x, point3_draw.y);
        path.lineTo(point1_draw.x, point1_draw.y);
        path.close();
        canvas.drawPath(path, paint);

        iv.setImageBitmap(bt);
    }

    /**
     * Translating by width moves the origin to the right edge, so (0,0), (0,h) and (-w,h/2) land
     * at (w,0), (w,h) and (0,h/2), and the apex points left. With 1000x1000 the apex is at
     * (0,500). The 4-pixel stroke widens the outline by about 2 pixels on each side.
     */
    public void drawLeftTriangle(Bitmap bt, ImageView iv, String colorCode, int bitmapWidth, int bitmapHeight) {
        Canvas canvas = new Canvas(bt);
        canvas.translate(bitmapWidth, 0);
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(paint);
        paint.setStrokeWidth(4);
        paint.setColor(Color.parseColor(colorCode));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        Point point1_draw = new Point(0, 0);
        Point point2_draw = new Point(0, bitmapHeight);
        Point point3_draw = new Point(-bitmapWidth, bitmapHeight / 2);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.lineTo(point2_draw.x, point2_draw.y);
        path.lineTo(point3_draw.x, point3_draw.y);
        path.lineTo(point1_draw.x, point1_draw.y);
        path.close();
        canvas.drawPath(path, paint);
        iv.setImageBitmap(bt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        topFirstImage = findViewById(R.id.imagel);
        topSecondImage = findViewById(R.id.imagel1);
        topThirdImage = findViewById(R.id.imagel2);

        // Each view gets its own ARGB_8888 bitmap of about 4,000,000 bytes (1000 × 1000 × 4),
        // because the draw methods attach the bitmap they draw on to the view.
        Bitmap bitmapLTri0 = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        Bitmap bitmapLTri1 = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        Bitmap bitmapLTri2 = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);

        drawRightTriangle(bitmapLTri0, topFirstImage, "#5279cc", 1000, 1000);
        drawRightTriangle(bitmapLTri1, topSecondImage, "#f57822", 1000, 1000);
        drawRightTriangle(bitmapLTri2, topThirdImage, "#5279cc", 1000, 1000);

        bottomFirstImage = findViewById(R.id.imager);
        bottomSecondImage = findViewById(R.id.imager1);
        bottomThirdImage = findViewById(R.id.imager2);

        Bitmap bitmapRTri0 = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        Bitmap bitmapRTri1 = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        Bitmap bitmapRTri2 = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);

        drawLeftTriangle(bitmapRTri0, bottomFirstImage, "#f57822", 1000, 1000);
        drawLeftTriangle(bitmapRTri1, bottomSecondImage, "#5279cc", 1000, 1000);
        drawLeftTriangle(bitmapRTri2, bottomThirdImage, "#f57822", 1000, 1000);
    }
}
