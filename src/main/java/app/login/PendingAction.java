/*
 * Enumerates ten actions, from POR_NONE to POR_UPLOAD, with no fields or methods.
 */
package app.login;

// perform-on-return
public enum PendingAction
{
	POR_NONE,
	POR_SHOW_PROFILE,
	POR_SHOW_LOGIN,
	POR_WATCH_PRODUCT,
	POR_WRITE_REVIEW,
	POR_LIKE_PERSON,
	POR_FAVORITE_PRODUCT,
	POR_COMPETITION_SUBMIT,
	POR_GIFTCODE_SUBMIT,
	POR_UPLOAD
}
