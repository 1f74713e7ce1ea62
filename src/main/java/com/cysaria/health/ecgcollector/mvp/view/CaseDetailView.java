/*
 * Case detail screen contract; it adds nothing to the case-handling callbacks it inherits.
 */
package com.cysaria.health.ecgcollector.mvp.view;

public interface CaseDetailView extends CaseHandlerView {
}
