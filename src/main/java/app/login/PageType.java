package app.login;

public enum PageType
{
	/**
	 * The shown code only passes PAGE_LOGIN to showLoginPage.
	 */
	PAGE_LOGIN,
	PAGE_REGISTER,
	PAGE_PROFILE,
	PAGE_FORGETPASS,
	PAGE_EDIT
}
