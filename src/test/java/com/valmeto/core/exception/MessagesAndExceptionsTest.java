/*
 * Checks how message enums become text. MyexMsg texts come from its properties bundle, in the
 * locale set on InfaMessage or in one passed in. A code the bundle lacks, or an enum with no
 * bundle, falls back to the constant's name followed by its arguments. Exceptions built from a
 * message render with a bracketed code prefix and can be rendered again in another locale with
 * translate. The locale is set through a static method, so each test sets it and it is cleared
 * after every test.
 */
package com.valmeto.core.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valmeto.messages.InfaMessage;
import com.valmeto.other.project.OtherMsg;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Message texts come from the enum's bundle (src/test/resources/com/valmeto/core/exception/my-message*.properties). */
class MessagesAndExceptionsTest {

	@AfterEach
	void clearLocale() {
		InfaMessage.clearLocale();
	}

	@Test
	void messageTextComesFromTheBundleOfItsLocaleElseFromItsKey() {
		InfaMessage.setLocale(Locale.ENGLISH);
		InfaMessage message = MyexMsg.SOME_MESSAGE_WITH_AN_ARGUMENT_argument.getInfaMessage("x.zip");
		assertEquals("Nothing could be done with x.zip, it's locked.", message.getMessage());
		// getMessageWithCode renders in the locale it is given, France here, not the English one
		// set above, and adds the code prefix that getMessage leaves out.
		assertEquals("[MYEX_0001] Rien n'a pu \u00eatre fait avec x.zip.", message.getMessageWithCode(Locale.FRANCE));
		// a code that the bundle lacks, and an enum without any bundle
		assertEquals("MESSAGE_WITH_ARGUMENT_argument_AS_TIME [5]",
				MyexMsg.MESSAGE_WITH_ARGUMENT_argument_AS_TIME.getText(Locale.FRENCH, 5));
		assertEquals("JUST_AN_EXCEPTION", OtherMsg.JUST_AN_EXCEPTION.getInfaMessage().getMessage());
	}

	@Test
	void translateRendersAnExceptionAndItsCauseInTheGivenLocale() {
		InfaMessage.setLocale(Locale.ENGLISH);
		ValidationException cause = new ValidationException(MyexMsg.MESSAGE_WITH_A_CAUSE_AND_ACTION);
		// The cause comes first, then the message constant and its one argument.
		ValidationException e = new ValidationException(cause, MyexMsg.SOME_MESSAGE_WITH_AN_ARGUMENT_argument, "agent.cfg");
		assertEquals("[MYEX_0001] Nothing could be done with agent.cfg, it's locked.", e.getMessage());

		// translate changes the text of both the exception and its cause, as the cause's localized
		// message below shows.
		e.translate(Locale.FRENCH);
		assertEquals("[MYEX_0001] Rien n'a pu \u00eatre fait avec agent.cfg.", e.getMessage());
		// getLocalizedMessage gives the text without the code prefix that getMessage carries.
		assertEquals("Rien n'a pu \u00eatre fait avec agent.cfg.", e.getLocalizedMessage());
		assertEquals("Cause et action.", cause.getLocalizedMessage());
	}

	@Test
	void anUncheckedExceptionMadeFromAMessageKeepsItsArguments() {
		InfaMessage.setLocale(Locale.ENGLISH);
		SurrogateUncheckedException e = new SurrogateUncheckedException(
				MyexMsg.SOME_MESSAGE_WITH_AN_ARGUMENT_argument.getInfaMessage("agent.cfg"));
		// The argument given when the message was made still appears in the unchecked exception's
		// text.
		assertEquals("[MYEX_0001] Nothing could be done with agent.cfg, it's locked.", e.getMessage());
	}
}
