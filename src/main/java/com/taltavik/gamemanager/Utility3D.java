/*
 * Static 3D helpers with shared scratch objects. transformNode overwrites tmpMatrixC on every
 * call, so its contents last only until the next call.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public class Utility3D {
    public static Vector3 tmpVector = new Vector3();
    public static Quaternion tmpQuaternion = new Quaternion();
    public static Point tmpPoint = new Point();
    public static Matrix4 tmpMatrix = new Matrix4();
    public static Matrix4 tmpMatrixB = new Matrix4();
    public static Matrix4 tmpMatrixC = new Matrix4();



    public static Point normalizedDirection(float x1, float y1, float z1, float x2, float y2, float z2) {
        Point point = new Point();
        point.x = x2 - x1;
        point.y = y2 - y1;
        point.z = z2 - z1;

        // length
        float d = (float)Math.sqrt( point.x * point.x + point.y * point.y + point.z * point.z);
        // If the two points are equal, d is 0 and every component becomes NaN. Otherwise, for
        // example, (0,0,0) to (3,4,0) gives (0.6, 0.8, 0).
        point.x = point.x / d;
        point.y = point.y / d;
        point.z = point.z / d;

        return point;
    }

    public static void transformNode(Node node, Point position, Vector3 scale, Vector3 rotation, Vector3 translate) {
        // translate is both input and output. It receives the node's global translation and is
        // transformed by a matrix built from that translation, the x, y and z rotations in
        // degrees, and the scale. It is then offset by position in x and y only.
        node.globalTransform.getTranslation(translate);
        tmpMatrixC.setToTranslation(translate);
        tmpMatrixC.rotate(1, 0, 0, rotation.x);
        tmpMatrixC.rotate(0, 1, 0, rotation.y);
        tmpMatrixC.rotate(0, 0, 1, rotation.z);
        tmpMatrixC.scale(scale.x, scale.y, scale.z);
        translate.rot(tmpMatrixC);
        translate.add(position.x, position.y, 0.0f);
    }
}
