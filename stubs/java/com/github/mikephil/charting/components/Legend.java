// Stand-in for MPAndroidChart 2.0's Legend: when enabled the chart lists each line's label.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
