{
  "FontView": [
    {"name": "Sample App One", "logo": "https://moreapps.example/moreapps/logo/1.png", "package": "com.example.moreapps.one", "image": "https://moreapps.example/moreapps/logo/1.png"},
    {"name": "Sample App Two", "logo": "https://moreapps.example/moreapps/logo/2.png", "package": "com.example.moreapps.two", "image": "https://moreapps.example/moreapps/logo/2.png"},
    {"name": "Sample App Three", "logo": "https://moreapps.example/moreapps/logo/3.png", "package": "com.example.moreapps.three", "image": "https://moreapps.example/moreapps/logo/3.png"}
  ],
  "WildPhotoEditor": [
    {"name": "Sample App Four", "logo": "https://moreapps.example/moreapps/logo/4.png", "package": "com.example.moreapps.four", "image": "https://moreapps.example/moreapps/logo/4.png"},
    {"name": "Sample App Five", "logo": "https://moreapps.example/moreapps/logo/5.png", "package": "com.example.moreapps.five", "image": "https://moreapps.example/moreapps/logo/5.png"},
    {"name": "Sample App Six", "logo": "https://moreapps.example/moreapps/logo/6.png", "package": "com.example.moreapps.six", "image": "https://moreapps.example/moreapps/logo/6.png"}
  ]
}
