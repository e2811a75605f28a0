// Stand-in for the AMap SDK, written for this project from the app's callers (no real SDK code):
// a plain View holding one AMap. It paints a background with the map's lines and markers as
// simple lines and dots around the camera's centre; there is no real map.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;

import java.util.List;

public class MapView extends View {

    private static final int BACKGROUND = 0xFFF2EFE9;
    private static final float DOT_RADIUS = 10f;

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    // The activity lifecycle calls the app forwards; the stand-in has nothing to start or free.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        if (map.cameraPosition == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 0; i < points.size() - 1; i++) {
                canvas.drawLine(x(points.get(i)), y(points.get(i)),
                        x(points.get(i + 1)), y(points.get(i + 1)), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(24f);
        for (Marker marker : map.markers) {
            float x = x(marker.getPosition());
            float y = y(marker.getPosition());
            paint.setColor(colourOf(marker.getIcon()));
            canvas.drawCircle(x, y, DOT_RADIUS, paint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), x + DOT_RADIUS, y - DOT_RADIUS, paint);
            }
        }
    }

    private int colourOf(BitmapDescriptor icon) {
        if (icon == null || icon.getHue() < 0) {
            return Color.DKGRAY;
        }
        return Color.HSVToColor(new float[]{icon.getHue(), 1f, 1f});
    }

    // Pixels per degree at the camera's zoom (256-pixel world at zoom 0), centred on its target.
    private float scale() {
        return (float) (256 * Math.pow(2, map.cameraPosition.zoom) / 360.0);
    }

    private float x(LatLng p) {
        return getWidth() / 2f + (float) (p.longitude - map.cameraPosition.target.longitude) * scale();
    }

    private float y(LatLng p) {
        return getHeight() / 2f - (float) (p.latitude - map.cameraPosition.target.latitude) * scale();
    }
}
