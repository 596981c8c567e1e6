/*
 * Implements the ATAN2 formula function. It returns, in radians, the angle of the point whose
 * x-coordinate is the first argument and whose y-coordinate is the second.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

public class ATAN2 extends AbstractFunction {
    public Object run(Object[] values) {
        // Fewer than two arguments yields ERROR_NAME; arguments past the second are ignored.
        if (values.length < 2) {
            return Primitive.ERROR_NAME;
        }

        Object first = values[0];
        Object second = values[1];

        // Both arguments must already be Numbers; strings and other types yield ERROR_NAME rather
        // than being converted.
        if (first instanceof Number && second instanceof Number) {
            // Math.atan2 takes y first, so the arguments are swapped. ATAN2(-2,2) computes
            // Math.atan2(2,-2), about 2.356 (3*pi/4), and ATAN2(2,2) gives about 0.785 (pi/4).
            return FunctionHelper.asNumber(Math.atan2(((Number) second).doubleValue(), ((Number) first).doubleValue()));
        } else {
            return Primitive.ERROR_NAME;
        }
    }

    public Type getType() {
        return MATH;
    }
    
    public String getCN() {
        return "ATAN2(x_num,y_num): 返回x、y坐标的反正切值。返回角度为x轴与过（x_num,y_num）与坐标原点（0,0）的一条直线形成的角度。该角度以弧度显示。\n"
                + "X_num:指定点的x坐标。\n"
                + "Y_num:指定点的y坐标。\n"
                + "备注:\n"
                + "    正值表示从x轴开始以逆时针方式所得的角度；负值表示从x轴开始以顺时针方式所得的角度。\n"
                + "a > 0,b > 0 or a > 0, b < 0时，公式直接成立；\n"
                + "a < 0,b > 0, ATAN2(a,b)=PI()-ABS(ATAN(b/a))\n"
                + "a < 0,b < 0, ATAN2(a,b)=ABS(ATAN(b/a))-PI()\n"
                + "    当x_num与y_num都为0时，ATAN2返回错误信息*DIV/0!。\n"
                + "    用角度制显示返回数值时，把返回数值乘以180/PI()。\n"
                + "    返回值以弧度表示（返回值大于-pi且小于等于pi）。\n"
                + "示例:\n"
                + "ATAN2(-2,2)等于2.356194490192345（弧度制的3*pi/4）。\n"
                + "ATAN2(2,2)等于0.785398163（弧度制的pi/4）。\n"
                + "ATAN2(-2,2)*180/PI()等于135（角度制）。";
    }
    
    public String getEN() {
        return "ATAN2(x_num,y_num): Returns the arctangent, or inverse tangent, of the specified x- and y-coordinates. The arctangent is the angle from the x-axis to a line containing the origin (0, 0) and a point with coordinates (x_num, y_num). The angle is given in radians.\n"
                + "X_num is the x-coordinate of the point.\n"
                + "Y_num is the y-coordinate of the point.\n"
                + "\n"
                + "Remarks:\n"
                + "1. A positive result represents a counterclockwise angle from the x-axis; a negative result represents a clockwise angle. \n"
                + "2. ATAN2(a,b) equals ATAN(b/a), except that a can equal 0 in ATAN2. \n"
                + "3. If both x_num and y_num are 0, ATAN2 returns the #DIV/0! error value. \n"
                + "4. To express the arctangent in degrees, multiply the result by 180/PI( ) or use the DEGREES function.\n"
                + "5. The angle is between -pi and pi, excluding -pi.\n"
                + "\n"
                + "Example:\n"
                + "   ATAN2(-2,2)=2.356194490 (3*pi/4 in radians)\n"
                + "   ATAN2(2,2)=0.785398163 (pi/4 in radians)\n"
                + "   ATAN2(-2,2)*180/PI()=135 (in degrees)";
    }
}
