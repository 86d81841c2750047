<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/optioninput.tld" prefix="ap" %>
<html>
<body>
<select name="PRG_CD"><ap:optionInput db="1" tableName="YBDPRG" keyColumn="PRG_CD" dispColumn="PRG_NM" sort="PRG_CD">
</ap:optionInput></select>
<select name="YCM_PRG_CD"><ap:optionInput db="1" tableName="YBDPRG" keyColumn="PRG_CD" dispColumn="PRG_NM"
    filter="PRG_CD LIKE 'YCM%'" sort="PRG_CD DESC" displayKeyColumn="Y">
</ap:optionInput></select>
</body>
</html>
