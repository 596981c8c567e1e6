/*
 * Base class for report fit attributes. Every getter returns 0 or false and every setter discards
 * its value, so a subclass must override each getter and setter pair to hold state. clone makes a
 * shallow Object copy.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ReportFitAttrProvider;

public abstract class AbstractReportFitAttr implements ReportFitAttrProvider {
    public int currentAPILevel() {
        return 1;
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    @Override
    public int fitStateInPC() {
        return 0;
    }

    @Override
    public void setFitStateInPC(int state) {
    }

    @Override
    public int fitHorizontalInApp() {
        return 0;
    }

    @Override
    public int fitVerticalInApp() {
        return 0;
    }

    @Override
    public boolean fitInApp() {
        return false;
    }

    @Override
    public void setFitHorizontalInApp(int hori) {

    }

    @Override
    public void setFitVerticalInApp(int verti) {

    }

    @Override
    public boolean isFitFont() {
        return false;
    }
}
