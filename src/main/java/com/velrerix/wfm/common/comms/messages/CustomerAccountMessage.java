/*
 * Builds customer-account request messages for account creation, validation and password handling.
 * Each instance holds one document with a namespaced CustomerAccount root; a buildX method appends
 * Operation, ValidateBy, an Email or Phone element with the username, then any password or token
 * fields, and serializes with build. The elements accumulate in the shared document, so a second
 * buildX call on the same instance appends a second set to the same root. Transformer failures are
 * logged and turn into a null result.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.logging.LogF;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CustomerAccountMessage {
	/**
	 * Chooses whether the username is sent in an Email or a Phone element; its name() is also sent
	 * as the ValidateBy text.
	 */
	public enum ValidateByEnum {
		EMAIL,
		PHONE
	}

	/**
	 * The name() of each constant is sent verbatim as the Operation text, for example
	 * "CHANGE_PASSWORD".
	 */
	public enum OperationEnum {
		CREATE,
		VALIDATE,
		CHANGE_PASSWORD,
		FORGOT_PASSWORD,
		NEW_PASSWORD,
		DELETE
	}

	// Message Xml Root
	private static final String ROOT = "CustomerAccount";

	// Message Xml Elements
	private static final String OPERATION = "Operation";
	private static final String VALIDATE_BY = "ValidateBy";
	private static final String EMAIL = "Email";
	private static final String PHONE = "Phone";
	private static final String OLD_PASSWORD = "OldPassword";
	private static final String NEW_PASSWORD = "NewPassword";
	private static final String RECOVERY_TOKEN = "RecoveryToken";

	// Log TAG
	private static final String TAG = "CustomerAccountMessage";

	// Message Variables
	private Document mDoc;
	private Element mRoot;
	private OperationEnum mOperationType;

	/** Create Customer Account message to be sent.
	 * @throws ParserConfigurationException */
	public CustomerAccountMessage() throws ParserConfigurationException {
		mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		mRoot = mDoc.createElementNS("http://www.vendor.example", ROOT);
		mDoc.appendChild(mRoot);
	}

	/**
	 * Appends directly under the root; null data is skipped with a warning, so a null password
	 * simply leaves out its element.
	 */
	private Node add(String name, String data) {
		if (data != null) {
			Element child = mDoc.createElement(name);
			child.setTextContent(data);
			return mRoot.appendChild(child);
		}
		else {
			LogF.w(TAG, "Value is null for element name [" + name + "]");
		}
		return null;
	}

	/**
	 * Same null-skipping rule as above, but appends under the given node.
	 */
	private Node add(Node node, String name, String data) {
		if (data != null) {
			Element child = mDoc.createElement(name);
			child.setTextContent(data);
			return node.appendChild(child);
		}
		else {
			LogF.w(TAG, "Value is null for element name [" + name + "]");
		}
		return null;
	}

	/**
	 * Validates document, parent and name, and appends an empty element when data is null.
	 */
	private static Node add(Document doc, Node parent, String name, String data) {
		if (doc == null) {
			LogF.e(TAG, "Document is null!");
			return null;
		}
		if (parent == null) {
			LogF.e(TAG, "Parent node is null!");
			return null;
		}
		if (name == null) {
			LogF.e(TAG, "Name is null!");
			return null;
		}
		Element child = doc.createElement(name);
		if (data != null)
			child.setTextContent(data);
		return parent.appendChild(child);
	}

	/** Build a create account message. */
	public String buildCreateAccount(ValidateByEnum validateBy, String username, String password) {
		String result = null;
		try {
			add(OPERATION, OperationEnum.CREATE.name());
			// A null validateBy throws NullPointerException here, which is not caught by the
			// TransformerException handler.
			add(VALIDATE_BY, validateBy.name());
			// Any value other than EMAIL, which today means PHONE, sends the username as Phone.
			if (validateBy == ValidateByEnum.EMAIL)
				add(EMAIL, username);
			else
				add(PHONE, username);
			// The single password of a new account is carried in the NewPassword element.
			add(NEW_PASSWORD, password);

			result = build();
		} catch (TransformerException te) {
			LogF.e(TAG, "buildCreateAccount: Failed to build message: ", te);
		}
		return result;
	}

	/** Build a validate account message. */
	public String buildValidateAccount(ValidateByEnum validateBy, String username, String password) {
		String result = null;
		try {
			add(OPERATION, OperationEnum.VALIDATE.name());
			add(VALIDATE_BY, validateBy.name());
			if (validateBy == ValidateByEnum.EMAIL)
				add(EMAIL, username);
			else
				add(PHONE, username);
			// Validation also sends its password as NewPassword.
			add(NEW_PASSWORD, password);

			result = build();
		} catch (TransformerException te) {
			LogF.e(TAG, "buildValidateAccount: Failed to build message: ", te);
		}
		return result;
	}

	/** Build a change password message. */
	public String buildChangePassword(ValidateByEnum validateBy, String username, String oldPassword, String newPassword) {
		String result = null;
		try {
			add(OPERATION, OperationEnum.CHANGE_PASSWORD.name());
			add(VALIDATE_BY, validateBy.name());
			if (validateBy == ValidateByEnum.EMAIL)
				add(EMAIL, username);
			else
				add(PHONE, username);
			// OldPassword is added before NewPassword, so both appear in that order.
			add(OLD_PASSWORD, oldPassword);
			add(NEW_PASSWORD, newPassword);

			result = build();
		} catch (TransformerException te) {
			LogF.e(TAG, "buildChangePassword: Failed to build message: ", te);
		}
		return result;
	}

	/** Build a forgot password message. */
	public String buildForgotPassword(ValidateByEnum validateBy, String username) {
		String result = null;
		try {
			// Only the identity fields are sent; no password element is added.
			add(OPERATION, OperationEnum.FORGOT_PASSWORD.name());
			add(VALIDATE_BY, validateBy.name());
			if (validateBy == ValidateByEnum.EMAIL)
				add(EMAIL, username);
			else
				add(PHONE, username);

			result = build();
		} catch (TransformerException te) {
			LogF.e(TAG, "buildForgotPassword: Failed to build message: ", te);
		}
		return result;
	}

	/** Build a new password message using a recovery token. */
	public String buildNewPassword(ValidateByEnum validateBy, String username, String recoveryToken, String password) {
		String result = null;
		try {
			add(OPERATION, OperationEnum.NEW_PASSWORD.name());
			add(VALIDATE_BY, validateBy.name());
			if (validateBy == ValidateByEnum.EMAIL)
				add(EMAIL, username);
			else
				add(PHONE, username);
			// The recovery token precedes the new password in the message.
			add(RECOVERY_TOKEN, recoveryToken);
			add(NEW_PASSWORD, password);

			result = build();
		} catch (TransformerException te) {
			LogF.e(TAG, "buildForgotPassword: Failed to build message: ", te);
		}
		return result;
	}

	/** Build the message by serializing the XML Document.
	 * @return The serialized message. */
	public String build() throws TransformerException {
		// Public so callers can serialize the accumulated document themselves; exceptions
		// propagate, and only the buildX wrappers convert them into a null result.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		transformer.transform(new DOMSource(mDoc), result);
		return writer.toString();
	}
}
