// Stand-in for the sibling module, written from the project's calls: the base of an op plug-in; it
// adds no validator and does no work of its own.
package kd.swc.hsbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public abstract class SWCDataBaseOp extends AbstractOperationServicePlugIn {
}
