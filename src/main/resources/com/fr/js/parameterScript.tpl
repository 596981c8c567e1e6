FR.doHyperlinkByPost({url:"${url}",para:${data},target:"_dialog",feature:"",title:""});
