// Stand-in for the sibling module, written from the project's calls: the base of the project's
// validators.
package kd.swc.hsbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class SWCDataBaseValidator extends AbstractValidator {
}
