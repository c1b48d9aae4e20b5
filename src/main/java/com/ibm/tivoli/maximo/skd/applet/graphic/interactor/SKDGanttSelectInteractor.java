package com.ibm.tivoli.maximo.skd.applet.graphic.interactor;

/**
 * The viewer's selection on the Gantt sheet: a click selects the bar under it and its row. The
 * Gantt view tells its selections apart from other changes of the sheet's selection by this
 * interactor being their source.
 */
public class SKDGanttSelectInteractor {
}
