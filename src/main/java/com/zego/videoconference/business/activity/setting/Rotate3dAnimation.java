package com.zego.videoconference.business.activity.setting;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
    private final float mCenterX;
    private final float mCenterY;
    private Camera mCamera = new Camera();

   public Rotate3dAnimation(float centerX, float centerY) {

        this.mCenterX = centerX;
        this.mCenterY = centerY;
    }

    /**
     * this is animation implementation
     *
     * @param interpolatedTime input parameters,ranging from 0 to 1
     * @param transformation   output parameters
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // camera object
        final Camera camera = mCamera;
        final Matrix matrix = transformation.getMatrix();

        //camera save stat
        camera.save();
        // rotate 180 degrees around the Y-axis
        camera.rotateY(180);

        camera.getMatrix(matrix);
        camera.restore();

        //move the center to the origin
        matrix.preTranslate(-mCenterX, -mCenterY);
        //move back, so the object is flipped around its center
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
