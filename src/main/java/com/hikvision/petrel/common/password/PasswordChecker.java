/*
 * Rates a password for a given user identifier and returns a PasswordLevelView.PasswordLevel. A
 * failed rule check yields DANGEROUS. Otherwise the result depends on which character classes are
 * mixed: letters of one case with digits gives LOW, and two other classes give MID. Any other
 * password, such as one mixing upper case, lower case and digits, reaches HIGH. getLevelString
 * turns an integer level back into a label, and the helpers compile their patterns on each call.
 */
package com.hikvision.petrel.common.password;

import android.text.TextUtils;

import com.hikvision.petrel.common.R;
import com.hikvision.petrel.common.util.AppContext;
import com.hikvision.petrel.common.util.PasswordPatternUtil;

import java.util.regex.Pattern;

/**
 * 检测密码是否符合要求并得到密码等级
 */
public class PasswordChecker {

    /**
     * Reused by reverseString, which clears it before each use.
     */
    private static StringBuffer sStringBuffer = new StringBuffer();

    public static PasswordChecker getInstance() {
        return PasswordCheckerHolder.INSTANCE;
    }

    /**
     * 获得密码等级
     *
     * @param userIdentifier 用户标识
     * @param password       待检测的密码
     */
    public PasswordLevelView.PasswordLevel checkLevel(String userIdentifier, String password) {
        // 密码安全级别
        PasswordLevelView.PasswordLevel passwordLevel;

        // 密码不能与用户名一致
        // 反序用户名也不行
        // 不能全是相同的字母或数字
        // 不能全是连续字母或数字
        // 不能全是键盘顺序
        // 不能全是日期格式
        // 不能只由一类字符组成
        if (TextUtils.isEmpty(password)
                || (8 > password.length())
                || password.equals(userIdentifier)
                || password.equals(reverseString(userIdentifier))
                || PasswordPatternUtil.isRepeatedChars(password)
                || PasswordPatternUtil.isSequence(password)
                || PasswordPatternUtil.isKeyboardPattern(password)
                || PasswordPatternUtil.isDatePattern(password)
                || Pattern.matches("[a-z]+|[A-Z]+|[0-9]+|[^a-zA-Z0-9]+", password)

                ) {
            // A null identifier is appended as the text "null", so its reverse is "llun" and
            // cannot match any password of 8 or more characters. A password made of one class
            // only, such as eight lowercase letters, is caught by the final regex.
            passwordLevel = PasswordLevelView.PasswordLevel.DANGEROUS;
        } else if ((8 <= password.length()) && isLetterDigitMix(password)) {
            // 密码长度至少为8位，且密码由数字和字母两种元素组成
            passwordLevel = PasswordLevelView.PasswordLevel.LOW;
        } else if ((8 <= password.length()) && isOtherTwoTypesMix(password)) {
            // 密码长度至少为8位，且密码由其他两类字符组成
            passwordLevel = PasswordLevelView.PasswordLevel.MID;
        } else {
            // 其他情况
            passwordLevel = PasswordLevelView.PasswordLevel.HIGH;
        }

        // Every branch assigns a level, so the method never returns null.
        return passwordLevel;
    }

    /**
     * Accepts the mLevel values 0, 1 and 2; any other value, including -1, falls to the low label.
     */
    public String getLevelString(int passwordLevel) {
        String levelString;
        switch (passwordLevel) {
            case 0:
                levelString = AppContext.getString(R.string.password_level_low);
                break;
            case 1:
                levelString = AppContext.getString(R.string.password_level_mid);
                break;
            case 2:
                levelString = AppContext.getString(R.string.password_level_high);
                break;
            default:
                levelString = AppContext.getString(R.string.password_level_low);
                break;
        }
        return levelString;
    }

    /**
     * 密码是否由数字和字母混合而成
     */
    private boolean isLetterDigitMix(String password) {
        // The lookaheads reject all-letter and all-digit strings, and the letters must share one
        // case: lowercase with digits matches, but mixed-case letters with digits match neither
        // pattern.
        Pattern lowerDigit = Pattern.compile("^(?![a-z]+$)(?![0-9]+$)[0-9a-z]+$");
        Pattern upperDigit = Pattern.compile("^(?![0-9]+$)(?![A-Z]+$)[0-9A-Z]+$");
        return lowerDigit.matcher(password).matches() || upperDigit.matcher(password).matches();
    }

    /**
     * 密码是否由特殊字符与数字或字母、或大小写字母混合而成
     */
    private boolean isOtherTwoTypesMix(String password) {
        // Each pattern allows exactly two classes from the listed symbols, digits, upper case and
        // lower case, and uses lookaheads so that a string of just one of them does not count.
        Pattern digitSymbol = Pattern.compile("^(?![0-9]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、0-9]+$");
        Pattern upperSymbol = Pattern.compile("^(?![A-Z]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、A-Z]+$");
        Pattern lowerSymbol = Pattern.compile("^(?![a-z]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、a-z]+$");
        Pattern upperLower = Pattern.compile("^(?![A-Z]+$)(?![a-z]+$)[a-zA-Z]+$");
        return digitSymbol.matcher(password).matches() || upperSymbol.matcher(password).matches() || lowerSymbol.matcher(password).matches() || upperLower.matcher(password).matches();
    }

    /**
     * Shares the static buffer rather than allocating a new one for each reversal.
     */
    private String reverseString(String srcString) {
        sStringBuffer.setLength(0);
        return sStringBuffer.append(srcString).reverse().toString();
    }

    private static class PasswordCheckerHolder {
        private static final PasswordChecker INSTANCE = new PasswordChecker();
    }
}
